/*
 * A TextView that passes every text-selection action mode through one wrapping callback before the
 * superclass starts it. Both startActionMode overloads wrap the callback the same way. The wrapper
 * gives customSelectionActionModeCallback the first chance at item clicks and falls back to the
 * callback passed in. The other steps of the mode's life go to the passed callback first.
 */
package com.galridor.android.ui.video.subtitle

import android.content.Context
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.AppCompatTextView

/**
 * 自定义文本视图，用于控制文本选择
 */
class CustomSelectableTextView(context: Context) : AppCompatTextView(context) {
    
    /**
     * The overload with a type parameter is the one used for floating modes such as
     * ActionMode.TYPE_FLOATING, so it is wrapped as well.
     */
    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        val wrappedCallback = wrapCallback(callback)
        return super.startActionMode(wrappedCallback, type)
    }
    
    override fun startActionMode(callback: ActionMode.Callback?): ActionMode? {
        val wrappedCallback = wrapCallback(callback)
        return super.startActionMode(wrappedCallback)
    }
    
    /**
     * Create, prepare and destroy go to the callback passed in, which sets up the default items,
     * calls customSelectionActionModeCallback itself and clears the selection at destroy. Without
     * one they go to customSelectionActionModeCallback.
     */
    private fun wrapCallback(callback: ActionMode.Callback?): ActionMode.Callback {
        return object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                // When both callbacks are null this returns true, so the mode still starts.
                return callback?.onCreateActionMode(mode, menu)
                    ?: customSelectionActionModeCallback?.onCreateActionMode(mode, menu) ?: true
            }
            
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                return callback?.onPrepareActionMode(mode, menu)
                    ?: customSelectionActionModeCallback?.onPrepareActionMode(mode, menu) ?: true
            }
            
            /**
             * Returns false only when neither callback handles the item.
             */
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                // 先尝试自定义回调
                if (customSelectionActionModeCallback?.onActionItemClicked(mode, item) == true) {
                    return true
                }
                // 如果自定义回调返回false，再调用原始回调
                return callback?.onActionItemClicked(mode, item) ?: false
            }
            
            override fun onDestroyActionMode(mode: ActionMode) {
                if (callback != null) callback.onDestroyActionMode(mode)
                else customSelectionActionModeCallback?.onDestroyActionMode(mode)
            }
        }
    }
}
