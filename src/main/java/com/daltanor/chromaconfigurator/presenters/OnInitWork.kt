package com.daltanor.chromaconfigurator.presenters

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Runs on Dispatchers.Default in GlobalScope and returns the Job.
 */
fun NotificationEffectPresenter.onInitWork() = GlobalScope.launch(Dispatchers.Default) {
}
