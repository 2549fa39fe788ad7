/*
 * Wraps the support AlertDialog.Builder so callers can chain setters that take Kotlin lambdas.
 * Every setter forwards to the builder and returns this, and show builds and displays the dialog.
 * Only setSingleChoiceItems adds logic, holding the choice back until the confirm button is
 * pressed.
 */
package com.zaldevia.baicai04.custom

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View

/**
 * 应用内统一的对话框，基于 AlertDialog
 */
class TlDialog {

    class Builder(ctx: Context) {
        private val builder = AlertDialog.Builder(ctx)

        fun setTitle(title: String): Builder {
            builder.setTitle(title)
            return this
        }

        fun setTitle(title: Int): Builder {
            builder.setTitle(title)
            return this
        }

        fun setMessage(message: String): Builder {
            builder.setMessage(message)
            return this
        }

        fun setContentView(view: View): Builder {
            builder.setView(view)
            return this
        }

        fun setPositiveButton(textId: Int, listener: (DialogInterface, Int) -> Unit): Builder {
            // Adapts the Kotlin lambda to the click listener the builder expects; AlertDialog
            // dismisses itself after a button click.
            builder.setPositiveButton(textId) { dialog, which -> listener(dialog, which) }
            return this
        }

        fun setNegativeButton(textId: Int, listener: (DialogInterface, Int) -> Unit): Builder {
            builder.setNegativeButton(textId) { dialog, which -> listener(dialog, which) }
            return this
        }

        /**
         * 单选列表，点击确认按钮时把选中的位置交给 listener
         */
        fun setSingleChoiceItems(items: Array<String>, checkedItem: Int, confirmId: Int,
                                 listener: (DialogInterface, Int) -> Unit): Builder {
            // Shared by both lambdas below; it starts at the preselected position, so confirming
            // without touching the list reports that position.
            var checked = checkedItem
            // An item click only records the position; nothing is reported until confirm.
            builder.setSingleChoiceItems(items, checkedItem) { _, which -> checked = which }
            // Closing the dialog any other way never calls listener. Calling setPositiveButton
            // later on the same Builder would replace this button.
            builder.setPositiveButton(confirmId) { dialog, _ -> listener(dialog, checked) }
            return this
        }

        fun show(): AlertDialog {
            return builder.show()
        }
    }
}
