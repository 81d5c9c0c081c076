/*
 * This gathers installed packages that have a launch intent into filteredPackages. It keeps only
 * those whose activity icon differs from the system default activity icon, then calls
 * showFilteredList.
 */
package com.daltanor.chromaconfigurator.presenters

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import com.daltanor.chromaconfigurator.model.OtherApp

fun NotificationEffectPresenter.loadAllApps(ctx: Context): Unit {

    val packageManager = ctx.packageManager
    val pkgAppsList = packageManager.getInstalledPackages(PackageManager.GET_META_DATA)

    val defIcon: Drawable = packageManager.defaultActivityIcon

    for (info in pkgAppsList) {
        val intent = packageManager.getLaunchIntentForPackage(info.packageName)
        if (intent != null) {

            val icon = packageManager.getActivityIcon(intent)
            val app = OtherApp()
            // The !! throws when a package has no applicationInfo.
            app.appname = packageManager.getApplicationLabel(info.applicationInfo!!).toString()
            app.packageName = info.packageName
            app.drawable = defIcon
            app.drawable = icon

            // An app is dropped if its icon equals the default or shares its constantState. When
            // the default's constantState is null, only equals decides.
            if (icon != null && !defIcon.equals(icon) &&
                (defIcon.constantState == null || defIcon.constantState != icon.constantState)) {
                filteredPackages.add(app)
            }
        }
    }


    showFilteredList()
}
