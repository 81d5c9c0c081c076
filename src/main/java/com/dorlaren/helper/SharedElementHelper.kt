/*
 * Builds enter and exit shared-element transitions for five views given by ID: background, title,
 * title tile, logo and description. Each function makes one TransitionSet per view group with its
 * own transitions, duration and interpolator, then puts them in a parent set that runs them
 * together. The background set excludes the children of the title and logo views, so it does not
 * animate the views inside them.
 */
package com.dorlaren.helper

import android.transition.ChangeBounds
import android.transition.ChangeClipBounds
import android.transition.ChangeImageTransform
import android.transition.ChangeTransform
import android.transition.Fade
import android.transition.Slide
import android.transition.Transition
import android.transition.TransitionSet

/**
 * On enter, the background finishes fastest at 350 ms, while the title set runs longest at 720 ms
 * with image, clip and slide changes added.
 */
fun chromaElementEnterTransition(
    idBg: Int,
    idTitle: Int,
    idTitleTile: Int,
    idLogo: Int,
    idDes: Int
): Transition {
    val bgTransitionSet = TransitionSet().apply {
        addTransition(ChangeTransform())
        addTransition(ChangeBounds())
        addTransition(Fade())
        addTarget(idBg)
        excludeChildren(idTitle, true)
        excludeChildren(idLogo, true)
        duration = 350
        // getCubicPath is called for each set, so no two sets share an interpolator instance.
        interpolator = getCubicPath()
    }

    val titleTransitionSet = TransitionSet().apply {
        addTransition(ChangeImageTransform())
        addTransition(ChangeBounds())
        addTransition(ChangeClipBounds())
        addTransition(ChangeTransform())
        addTransition(Fade())
        addTransition(Slide())
        addTarget(idTitle)
        addTarget(idTitleTile)
        duration = 720
        interpolator = getCubicPath()
    }

    val desTransitionSet = TransitionSet().apply {
        addTransition(ChangeBounds())
        addTransition(Fade())
        addTransition(Slide())
        addTarget(idDes)
        interpolator = getCubicPath()
        duration = 700
    }

    val logoTransitionSet = TransitionSet().apply {
        addTarget(idLogo)
        addTransition(ChangeBounds())
        addTransition(ChangeImageTransform())
        interpolator = getCubicPath()
        duration = 700
    }

    return TransitionSet().apply {
        // ORDERING_TOGETHER starts all four sets at once, so the whole transition lasts as long as
        // its longest child, 720 ms.
        ordering = TransitionSet.ORDERING_TOGETHER
        addTransition(bgTransitionSet)
        addTransition(titleTransitionSet)
        addTransition(logoTransitionSet)
        addTransition(desTransitionSet)
    }
}

/**
 * Exit keeps the same structure, but the background runs 700 ms, the title drops the image, clip
 * and transform changes, and the logo takes the longest 720 ms.
 */
fun chromaElementExitTransition(
    idBg: Int,
    idTitle: Int,
    idTitleTile: Int,
    idLogo: Int,
    idDes: Int
): Transition {

    val bgTransitionSet = TransitionSet().apply {
        addTransition(ChangeTransform())
        addTransition(ChangeBounds())
        addTransition(Fade())
        addTarget(idBg)
        excludeChildren(idTitle, true)
        excludeChildren(idLogo, true)
        duration = 700
        interpolator = getCubicPath()
    }

    val desTransitionSet = TransitionSet().apply {
        addTransition(ChangeBounds())
        addTransition(Fade())
        addTransition(Slide())
        addTarget(idDes)
        interpolator = getCubicPath()
        duration = 700
    }

    val titleTransitionSet = TransitionSet().apply {
        addTransition(ChangeBounds())
        addTransition(Fade())
        addTransition(Slide())
        addTarget(idTitle)
        addTarget(idTitleTile)
        duration = 700
        interpolator = getCubicPath()
    }

    val logoTransitionSet = TransitionSet().apply {
        addTarget(idLogo)
        addTransition(ChangeBounds())
        addTransition(ChangeImageTransform())
        interpolator = getCubicPath()
        duration = 720
    }

    return TransitionSet().apply {
        ordering = TransitionSet.ORDERING_TOGETHER
        addTransition(bgTransitionSet)
        addTransition(titleTransitionSet)
        addTransition(logoTransitionSet)
        addTransition(desTransitionSet)
    }
}
