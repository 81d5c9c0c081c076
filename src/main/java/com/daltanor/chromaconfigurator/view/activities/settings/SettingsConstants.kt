/*
 * Integer ids for settings rows, grouped in numeric blocks so that sorting by id with SortSettings
 * keeps each group together, plus one preference key string.
 */
package com.daltanor.chromaconfigurator.view.activities.settings

const val SETTINGS_DEVICE_TITLE = 200
const val SETTINGS_CONNECTED_DEVICES = 201

const val SETTINGS_OTHER_DEVICE_TITLE = 220
const val SETTINGS_KNOWN_DEVICE = 221
const val SETTINGS_ADD_DEVICE = 222

const val SETTINGS_GENERAL_TITLE = 223
const val SETTINGS_CS = 224
const val SETTINGS_MASTER = 225
const val SETTINGS_FEEDBACK = 226
const val SETTINGS_FAQ = 227
const val SETTINGS_ABOUT = 228

const val PREF_DEVICE_FORGOT_ALERT = "showForgetDialog"
