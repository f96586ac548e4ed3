/*
 * Builds a settings screen by inflating row layouts and appending them to one container in call
 * order. Every row carries an ItemTag naming its kind; checkbox rows read their initial state from
 * the "watch_setting" preferences file and route clicks back to this builder, which flips the box,
 * saves the new value and swaps the description. Every add method except addCategory inserts a
 * divider first.
 */
package com.welsabex.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class SettingsPageBuilder implements View.OnClickListener {

  private ViewGroup container;

  private Context context;

  private SharedPreferences prefs;

  /**
   * One editor obtained in the constructor is reused for every click.
   */
  private SharedPreferences.Editor editor;

  /**
   * Item type tags
   */
  private final String categoryTag = "category";
  private final String dividerTag = "divider";
  private final String checkboxTag = "checkboxItem";

  public SettingsPageBuilder(ViewGroup container) {
    this.container = container;
    this.context = container.getContext();
    this.prefs = this.context.getSharedPreferences("watch_setting", context.MODE_PRIVATE);
    this.editor = this.prefs.edit();
  }

  @Override public void onClick(View view) {
    // Every view clicked here must carry an ItemTag, which each add method sets before attaching
    // the listener.
    ItemTag itemTag = (ItemTag) view.getTag();
    if (checkboxTag.equals(itemTag.type)) {
      CheckBox checkbox = (CheckBox) view.findViewWithTag("checkbox");
      boolean isChecked = !checkbox.isChecked();
      editor.putBoolean(itemTag.key, isChecked);
      // The value is committed before setChecked, so the row's OnCheckedChangeListener, fired by
      // setChecked, already sees the saved preference.
      editor.commit();
      checkbox.setChecked(isChecked);
      TextView descriptionView = (TextView) view.findViewWithTag("description");
      if (isChecked) {
        // descriptions[0] belongs to the checked state and descriptions[1] to the unchecked state.
        descriptionView.setText(itemTag.descriptions[0]);
      } else {
        descriptionView.setText(itemTag.descriptions[1]);
      }
      // An empty description hides the line instead of leaving a blank gap.
      descriptionView.setVisibility(StringUtils.isEmpty(descriptionView.getText().toString()) ? View.GONE : View.VISIBLE);
    }
  }

  public void addDivider() {
    View divider = View.inflate(context, R.layout.paging_row_divider, null);
    ItemTag tag = new ItemTag(dividerTag, "", null);
    divider.setTag(tag);
    container.addView(divider);
  }

  public void addView(View view) {
    addDivider();
    container.addView(view);
  }

  public void addButton(String buttonText, View.OnClickListener clickListener) {
    addDivider();
    TextView actionItem = (TextView) View.inflate(context, R.layout.paging_row_action, null);
    actionItem.setText(buttonText);
    actionItem.setOnClickListener(clickListener);
    container.addView(actionItem);
  }

  public void addCategory(String categoryName) {
    View category = View.inflate(context, R.layout.paging_row_category, null);
    ItemTag categoryTag = new ItemTag(this.categoryTag, "", null);
    category.setTag(categoryTag);
    TextView titleView = (TextView) category.findViewWithTag("title");
    titleView.setText(categoryName);
    container.addView(category);
  }

  /**
   * The inflated layout must contain views tagged "title", "description" and "checkbox"; key names
   * the boolean preference and defValue applies when it is absent.
   */
  public void addCheckboxItem(String title, String description1, String description2, String key, boolean defValue,
      CompoundButton.OnCheckedChangeListener listener) {

    addDivider();
    View checkboxItem = View.inflate(context, R.layout.paging_row_checkbox, null);
    String descriptions[] = { description1, description2 };
    ItemTag tag = new ItemTag(this.checkboxTag, key, descriptions);
    checkboxItem.setTag(tag);
    boolean isChecked = prefs.getBoolean(key, defValue);

    TextView titleView = (TextView) checkboxItem.findViewWithTag("title");
    TextView descriptionView = (TextView) checkboxItem.findViewWithTag("description");
    CheckBox checkBox = (CheckBox) checkboxItem.findViewWithTag("checkbox");

    titleView.setText(title);
    if (isChecked) {
      if (StringUtils.isEmpty(descriptions[0])) {
        descriptionView.setVisibility(View.GONE);
      } else {
        descriptionView.setText(descriptions[0]);
        descriptionView.setVisibility(View.VISIBLE);
      }
      checkBox.setChecked(isChecked);
    } else {
      if (StringUtils.isEmpty(descriptions[1])) {
        descriptionView.setVisibility(View.GONE);
      } else {
        descriptionView.setText(descriptions[1]);
        descriptionView.setVisibility(View.VISIBLE);
      }
      descriptionView.setText(descriptions[1]);
      checkBox.setChecked(isChecked);
    }

    // The listener is attached after the initial setChecked, so building the row never fires it.
    checkBox.setOnCheckedChangeListener(listener);
    // Clicks on the whole row go through onClick above rather than straight to the checkbox.
    checkboxItem.setOnClickListener(this);
    container.addView(checkboxItem);
  }

  /**
   * Stores the row kind, preference key and the two state descriptions; divider and category tags
   * use an empty key and no descriptions.
   */
  class ItemTag {
    public String type;
    public String key;
    public String[] descriptions;

    public ItemTag(String type, String key, String[] descriptions) {
      this.type = type;
      this.key = key;
      this.descriptions = descriptions;
    }
  }
}
