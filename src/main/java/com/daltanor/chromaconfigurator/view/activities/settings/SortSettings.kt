/*
 * Orders SettingsData rows by ascending id, following the numeric settings constants.
 */
package com.daltanor.chromaconfigurator.view.activities.settings

class SortSettings : Comparator<SettingsData> {
    override fun compare(lhs: SettingsData, rhs: SettingsData): Int {
        return lhs.id.compareTo(rhs.id)
    }
}
