/*
 * Enum of three action kinds: move, tap, or none.
 */
package com.dorlaren.view.hue

enum class ACTION_TYPE {

	TYPE_MOVE,
	TYPE_TAP,
	TYPE_NONE
}
