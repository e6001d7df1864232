/*
 * Fills a list dialog from an array of DialogItems using the platform select_dialog_item row,
 * whose text comes from each item's toString. It adds the item's icon, tinted black, at the left
 * of the text.
 */
package com.daltaro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daltaro.UIFactory;

/**
 * This Adapter creates the layout for the DialogActionSheet
 */
@Deprecated
public class DialogActionSheetAdapter extends ArrayAdapter<DialogActionSheetAdapter.DialogItem> {
  /**
   * Kept so getView can look up each row's icon id by the same position the base adapter uses.
   */
  private final DialogItem[] actions;

  public DialogActionSheetAdapter(Context context, DialogItem[] actions) {
    super(context, android.R.layout.select_dialog_item, android.R.id.text1, actions);

    this.actions = actions;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The base adapter inflates or reuses the row and sets its text; only the icon and its padding
    // are added here.
    View view = super.getView(position, convertView, parent);

    TextView tv = ((TextView) view.findViewById(android.R.id.text1));
    tv.setCompoundDrawablesWithIntrinsicBounds(UIFactory.getTintedIcon(actions[position].mIconId, Color.BLACK), null, null, null);
    tv.setCompoundDrawablePadding(UIFactory.ICON_PADDING);

    return view;
  }

  public static class DialogItem {
    public final String mText;
    public final int mIconId;

    public DialogItem(String text, int iconId) {
      mText = text;
      mIconId = iconId;
    }

    @Override
    public String toString() {
      // ArrayAdapter shows this string as the row text.
      return mText;
    }
  }
}
