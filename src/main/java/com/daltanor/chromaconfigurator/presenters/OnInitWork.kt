package com.daltanor.chromaconfigurator.presenters

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs on Dispatchers.Default in the presenter's scope and returns the Job.
 */
fun NotificationEffectPresenter.onInitWork() = launch(Dispatchers.Default) {
}
