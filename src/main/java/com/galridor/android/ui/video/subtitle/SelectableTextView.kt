package com.galridor.android.ui.video.subtitle

import android.graphics.Typeface
import android.util.TypedValue
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.galridor.android.R

/**
 * Custom text view composable with support for adding phrases.
 * 
 * @param text The text to display
 * @param fontSize The font size in sp
 * @param onAddPhrase Callback when user selects "Add Phrase" from context menu
 * @param modifier Modifier for the composable
 */
@Composable
fun SelectableTextView(
    text: String,
    fontSize: Float,
    onAddPhrase: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // fontSize is read only when the view is created; update sets only the text, so a later
    // fontSize change does not reach an existing view.
    AndroidView(
        factory = { context ->
            CustomSelectableTextView(context).apply {
                setTextColor(android.graphics.Color.WHITE)
                // setTextSize takes sp. The extra line spacing below is half that number in dp, so
                // 20 gives 10dp between lines.
                setTextSize(fontSize)
                // Apply line spacing at the system level using android:lineSpacingExtra equivalent
                setLineSpacing(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    fontSize * 0.5f,
                    context.resources.displayMetrics
                ), 1f)
                // Passing the current typeface keeps its family and only adds bold.
                setTypeface(typeface, Typeface.BOLD)
                setPadding(0, 0, 0, 0)

                // Enable selection
                setTextIsSelectable(true)
                isFocusable = true
                isFocusableInTouchMode = true
                
                // Set up custom selection action mode callback
                customSelectionActionModeCallback = object : ActionMode.Callback {
                    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                        // Add "Add Phrase" menu item
                        val addPhraseItem = menu.add(Menu.NONE, Menu.FIRST, 0, "Add Phrase")
                        // ALWAYS keeps the item in the bar instead of the overflow menu.
                        addPhraseItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                        return true
                    }

                    // Use default prepare behavior and only remove standard items
                    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                        // Cut and paste are removed; copy and the other system items stay.
                        menu.removeItem(android.R.id.cut)
                        menu.removeItem(android.R.id.paste)
                        // Keep default menu items from the system
                        return true
                    }

                    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                        return when (item.itemId) {
                            // Matches the item id given in onCreateActionMode.
                            Menu.FIRST -> {
                                // Handle "Add Phrase" action
                                val start = selectionStart
                                val end = selectionEnd
                                // A missing selection gives -1, and an empty or reversed range
                                // fails end > start, so onAddPhrase gets only non-empty text.
                                if (start >= 0 && end > start) {
                                    val selectedText = this@apply.text.substring(start, end)
                                    onAddPhrase(selectedText)
                                }
                                // The menu closes even when nothing was passed on.
                                mode.finish()
                                true
                            }
                            else -> false
                        }
                    }

                    override fun onDestroyActionMode(mode: ActionMode) {
                        // No additional highlight state to clear.
                    }
                }
            }
        },
        modifier = modifier,
        update = { view ->
            view.text = text
        }
    )
}

// Stores the selection callback as a view tag
var CustomSelectableTextView.customSelectionActionModeCallback: ActionMode.Callback?
    get() = getTag(R.id.custom_action_mode_callback) as? ActionMode.Callback
    set(value) {
        // The callback is kept under this tag key; reading back another type yields null.
        setTag(R.id.custom_action_mode_callback, value)
    }
