package com.pw.pccontrol;

/**
 * Holds one int id per style resource in this package, and nothing else. Every field is a static
 * final int with a constant initializer, so it is a compile-time constant. Java copies such values
 * into each class that reads them and does not re-read this class at run time. The same property
 * lets the fields be used as case labels in a switch.
 */
public final class R$style {
  /**
   * Each id packs three fields as 0xPPTTEEEE: package byte 0x7f, type byte 0x0d, and a 16-bit
   * entry index. This entry is index 0x0000. Every field in this class shares the 0x7f0d prefix,
   * so a value outside 0x7f0d0000..0x7f0d018c does not name an entry here.
   */
  public static final int ActionBarSubTitleText = 0x7f0d0000;
  public static final int ActionBarTitleText = 0x7f0d0001;
  public static final int ActionModeSubTitleText = 0x7f0d0002;
  public static final int ActionModeTheme = 0x7f0d0003;
  public static final int ActionModeTitleText = 0x7f0d0004;
  public static final int AlertDialog_AppCompat = 0x7f0d0005;
  public static final int AlertDialog_AppCompat_Light = 0x7f0d0006;
  public static final int Animation_AppCompat_Dialog = 0x7f0d0007;
  public static final int Animation_AppCompat_DropDownUp = 0x7f0d0008;
  public static final int Animation_AppCompat_Tooltip = 0x7f0d0009;
  /**
   * AppTheme and AppThemeFullscreen sit at 0x000a and 0x000b because entry indexes follow
   * resource-name order. Inserting a style that sorts before them would push them and every later
   * entry up by one. An id that has been saved or sent elsewhere can therefore name a different
   * style once the set of styles changes. Only the field name stays fixed.
   */
  public static final int AppTheme = 0x7f0d000a;
  public static final int AppThemeFullscreen = 0x7f0d000b;
  public static final int Base_AlertDialog_AppCompat = 0x7f0d000c;
  public static final int Base_AlertDialog_AppCompat_Light = 0x7f0d000d;
  public static final int Base_Animation_AppCompat_Dialog = 0x7f0d000e;
  public static final int Base_Animation_AppCompat_DropDownUp = 0x7f0d000f;
  public static final int Base_Animation_AppCompat_Tooltip = 0x7f0d0010;
  public static final int Base_CardView = 0x7f0d0011;
  /**
   * Fields are listed by their underscored Java name, but ids follow the dotted resource name.
   * This is why this field holds 0x0013 while the next line holds 0x0012. In dotted form,
   * "DialogWindowTitle." sorts before "DialogWindowTitleBackground." because '.' (0x2E) comes
   * before 'B' (0x42). In underscored form the order flips because '_' (0x5F) comes after 'B'. The
   * ids are still unique, so neither order breaks lookups.
   */
  public static final int Base_DialogWindowTitleBackground_AppCompat = 0x7f0d0013;
  public static final int Base_DialogWindowTitle_AppCompat = 0x7f0d0012;
  public static final int Base_TextAppearance_AppCompat = 0x7f0d0014;
  public static final int Base_TextAppearance_AppCompat_Body1 = 0x7f0d0015;
  public static final int Base_TextAppearance_AppCompat_Body2 = 0x7f0d0016;
  public static final int Base_TextAppearance_AppCompat_Button = 0x7f0d0017;
  public static final int Base_TextAppearance_AppCompat_Caption = 0x7f0d0018;
  public static final int Base_TextAppearance_AppCompat_Display1 = 0x7f0d0019;
  public static final int Base_TextAppearance_AppCompat_Display2 = 0x7f0d001a;
  public static final int Base_TextAppearance_AppCompat_Display3 = 0x7f0d001b;
  public static final int Base_TextAppearance_AppCompat_Display4 = 0x7f0d001c;
  public static final int Base_TextAppearance_AppCompat_Headline = 0x7f0d001d;
  public static final int Base_TextAppearance_AppCompat_Inverse = 0x7f0d001e;
  public static final int Base_TextAppearance_AppCompat_Large = 0x7f0d001f;
  public static final int Base_TextAppearance_AppCompat_Large_Inverse = 0x7f0d0020;
  public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 0x7f0d0021;
  public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 0x7f0d0022;
  public static final int Base_TextAppearance_AppCompat_Medium = 0x7f0d0023;
  public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 0x7f0d0024;
  public static final int Base_TextAppearance_AppCompat_Menu = 0x7f0d0025;
  public static final int Base_TextAppearance_AppCompat_SearchResult = 0x7f0d0026;
  public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 0x7f0d0027;
  public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 0x7f0d0028;
  public static final int Base_TextAppearance_AppCompat_Small = 0x7f0d0029;
  public static final int Base_TextAppearance_AppCompat_Small_Inverse = 0x7f0d002a;
  public static final int Base_TextAppearance_AppCompat_Subhead = 0x7f0d002b;
  public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 0x7f0d002c;
  public static final int Base_TextAppearance_AppCompat_Title = 0x7f0d002d;
  public static final int Base_TextAppearance_AppCompat_Title_Inverse = 0x7f0d002e;
  public static final int Base_TextAppearance_AppCompat_Tooltip = 0x7f0d002f;
  public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 0x7f0d0030;
  public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 0x7f0d0031;
  public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 0x7f0d0032;
  public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 0x7f0d0033;
  public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 0x7f0d0034;
  public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 0x7f0d0035;
  public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 0x7f0d0036;
  public static final int Base_TextAppearance_AppCompat_Widget_Button = 0x7f0d0037;
  public static final int Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 0x7f0d0038;
  public static final int Base_TextAppearance_AppCompat_Widget_Button_Colored = 0x7f0d0039;
  public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = 0x7f0d003a;
  public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 0x7f0d003b;
  public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = 0x7f0d003c;
  public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 0x7f0d003d;
  public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 0x7f0d003e;
  public static final int Base_TextAppearance_AppCompat_Widget_Switch = 0x7f0d003f;
  public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 0x7f0d0040;
  public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 0x7f0d0041;
  public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 0x7f0d0042;
  public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 0x7f0d0043;
  /**
   * This is the same ordering effect on a larger scale. Every Base_ThemeOverlay_* id
   * (0x0052..0x0058) is higher than every Base_Theme_* id (0x0044..0x0051), though the overlays
   * appear first here. "Theme." sorts before "ThemeOverlay." in dotted form. "ThemeOverlay" sorts
   * before "Theme_" in underscored form, because 'O' (0x4F) comes before '_' (0x5F).
   */
  public static final int Base_ThemeOverlay_AppCompat = 0x7f0d0052;
  public static final int Base_ThemeOverlay_AppCompat_ActionBar = 0x7f0d0053;
  public static final int Base_ThemeOverlay_AppCompat_Dark = 0x7f0d0054;
  public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 0x7f0d0055;
  public static final int Base_ThemeOverlay_AppCompat_Dialog = 0x7f0d0056;
  public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = 0x7f0d0057;
  public static final int Base_ThemeOverlay_AppCompat_Light = 0x7f0d0058;
  public static final int Base_Theme_AppCompat = 0x7f0d0044;
  public static final int Base_Theme_AppCompat_CompactMenu = 0x7f0d0045;
  public static final int Base_Theme_AppCompat_Dialog = 0x7f0d0046;
  /**
   * DialogWhenLarge takes 0x004a, after the three Dialog_* entries (0x0047..0x0049), for the same
   * reason. "Dialog." sorts before "DialogWhenLarge." once dots are restored.
   */
  public static final int Base_Theme_AppCompat_DialogWhenLarge = 0x7f0d004a;
  public static final int Base_Theme_AppCompat_Dialog_Alert = 0x7f0d0047;
  public static final int Base_Theme_AppCompat_Dialog_FixedSize = 0x7f0d0048;
  public static final int Base_Theme_AppCompat_Dialog_MinWidth = 0x7f0d0049;
  public static final int Base_Theme_AppCompat_Light = 0x7f0d004b;
  public static final int Base_Theme_AppCompat_Light_DarkActionBar = 0x7f0d004c;
  public static final int Base_Theme_AppCompat_Light_Dialog = 0x7f0d004d;
  public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 0x7f0d0051;
  public static final int Base_Theme_AppCompat_Light_Dialog_Alert = 0x7f0d004e;
  public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 0x7f0d004f;
  public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = 0x7f0d0050;
  /**
   * Base_V21_ThemeOverlay_AppCompat_Dialog is 0x005d and comes after the four Base_V21_Theme_*
   * entries (0x0059..0x005c). This follows the same Theme/ThemeOverlay ordering as the unversioned
   * group above.
   */
  public static final int Base_V21_ThemeOverlay_AppCompat_Dialog = 0x7f0d005d;
  public static final int Base_V21_Theme_AppCompat = 0x7f0d0059;
  public static final int Base_V21_Theme_AppCompat_Dialog = 0x7f0d005a;
  public static final int Base_V21_Theme_AppCompat_Light = 0x7f0d005b;
  public static final int Base_V21_Theme_AppCompat_Light_Dialog = 0x7f0d005c;
  public static final int Base_V22_Theme_AppCompat = 0x7f0d005e;
  public static final int Base_V22_Theme_AppCompat_Light = 0x7f0d005f;
  public static final int Base_V23_Theme_AppCompat = 0x7f0d0060;
  public static final int Base_V23_Theme_AppCompat_Light = 0x7f0d0061;
  public static final int Base_V26_Theme_AppCompat = 0x7f0d0062;
  public static final int Base_V26_Theme_AppCompat_Light = 0x7f0d0063;
  public static final int Base_V26_Widget_AppCompat_Toolbar = 0x7f0d0064;
  public static final int Base_V7_ThemeOverlay_AppCompat_Dialog = 0x7f0d0069;
  public static final int Base_V7_Theme_AppCompat = 0x7f0d0065;
  public static final int Base_V7_Theme_AppCompat_Dialog = 0x7f0d0066;
  public static final int Base_V7_Theme_AppCompat_Light = 0x7f0d0067;
  public static final int Base_V7_Theme_AppCompat_Light_Dialog = 0x7f0d0068;
  public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = 0x7f0d006a;
  public static final int Base_V7_Widget_AppCompat_EditText = 0x7f0d006b;
  public static final int Base_V7_Widget_AppCompat_Toolbar = 0x7f0d006c;
  public static final int Base_Widget_AppCompat_ActionBar = 0x7f0d006d;
  public static final int Base_Widget_AppCompat_ActionBar_Solid = 0x7f0d006e;
  public static final int Base_Widget_AppCompat_ActionBar_TabBar = 0x7f0d006f;
  public static final int Base_Widget_AppCompat_ActionBar_TabText = 0x7f0d0070;
  public static final int Base_Widget_AppCompat_ActionBar_TabView = 0x7f0d0071;
  public static final int Base_Widget_AppCompat_ActionButton = 0x7f0d0072;
  public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 0x7f0d0073;
  public static final int Base_Widget_AppCompat_ActionButton_Overflow = 0x7f0d0074;
  public static final int Base_Widget_AppCompat_ActionMode = 0x7f0d0075;
  public static final int Base_Widget_AppCompat_ActivityChooserView = 0x7f0d0076;
  public static final int Base_Widget_AppCompat_AutoCompleteTextView = 0x7f0d0077;
  public static final int Base_Widget_AppCompat_Button = 0x7f0d0078;
  /**
   * Base_Widget_AppCompat_ButtonBar (0x007e) and its AlertDialog variant (0x007f) come after all
   * five Base_Widget_AppCompat_Button_* entries (0x0079..0x007d). "Button." sorts before
   * "ButtonBar." when dots are used.
   */
  public static final int Base_Widget_AppCompat_ButtonBar = 0x7f0d007e;
  public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = 0x7f0d007f;
  public static final int Base_Widget_AppCompat_Button_Borderless = 0x7f0d0079;
  public static final int Base_Widget_AppCompat_Button_Borderless_Colored = 0x7f0d007a;
  public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = 0x7f0d007b;
  public static final int Base_Widget_AppCompat_Button_Colored = 0x7f0d007c;
  public static final int Base_Widget_AppCompat_Button_Small = 0x7f0d007d;
  public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = 0x7f0d0080;
  public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = 0x7f0d0081;
  public static final int Base_Widget_AppCompat_CompoundButton_Switch = 0x7f0d0082;
  public static final int Base_Widget_AppCompat_DrawerArrowToggle = 0x7f0d0083;
  public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = 0x7f0d0084;
  public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 0x7f0d0085;
  public static final int Base_Widget_AppCompat_EditText = 0x7f0d0086;
  public static final int Base_Widget_AppCompat_ImageButton = 0x7f0d0087;
  public static final int Base_Widget_AppCompat_Light_ActionBar = 0x7f0d0088;
  public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 0x7f0d0089;
  public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = 0x7f0d008a;
  public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = 0x7f0d008b;
  public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 0x7f0d008c;
  public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = 0x7f0d008d;
  public static final int Base_Widget_AppCompat_Light_PopupMenu = 0x7f0d008e;
  public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 0x7f0d008f;
  public static final int Base_Widget_AppCompat_ListMenuView = 0x7f0d0090;
  public static final int Base_Widget_AppCompat_ListPopupWindow = 0x7f0d0091;
  public static final int Base_Widget_AppCompat_ListView = 0x7f0d0092;
  public static final int Base_Widget_AppCompat_ListView_DropDown = 0x7f0d0093;
  public static final int Base_Widget_AppCompat_ListView_Menu = 0x7f0d0094;
  public static final int Base_Widget_AppCompat_PopupMenu = 0x7f0d0095;
  public static final int Base_Widget_AppCompat_PopupMenu_Overflow = 0x7f0d0096;
  public static final int Base_Widget_AppCompat_PopupWindow = 0x7f0d0097;
  public static final int Base_Widget_AppCompat_ProgressBar = 0x7f0d0098;
  public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = 0x7f0d0099;
  public static final int Base_Widget_AppCompat_RatingBar = 0x7f0d009a;
  public static final int Base_Widget_AppCompat_RatingBar_Indicator = 0x7f0d009b;
  public static final int Base_Widget_AppCompat_RatingBar_Small = 0x7f0d009c;
  public static final int Base_Widget_AppCompat_SearchView = 0x7f0d009d;
  public static final int Base_Widget_AppCompat_SearchView_ActionBar = 0x7f0d009e;
  public static final int Base_Widget_AppCompat_SeekBar = 0x7f0d009f;
  public static final int Base_Widget_AppCompat_SeekBar_Discrete = 0x7f0d00a0;
  public static final int Base_Widget_AppCompat_Spinner = 0x7f0d00a1;
  public static final int Base_Widget_AppCompat_Spinner_Underlined = 0x7f0d00a2;
  public static final int Base_Widget_AppCompat_TextView_SpinnerItem = 0x7f0d00a3;
  public static final int Base_Widget_AppCompat_Toolbar = 0x7f0d00a4;
  public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = 0x7f0d00a5;
  public static final int CardView = 0x7f0d00a6;
  public static final int CardView_Dark = 0x7f0d00a7;
  public static final int CardView_Light = 0x7f0d00a8;
  public static final int CustomActionButtonOverflow = 0x7f0d00a9;
  public static final int MyActionMode = 0x7f0d00aa;
  public static final int Platform_AppCompat = 0x7f0d00ab;
  public static final int Platform_AppCompat_Light = 0x7f0d00ac;
  public static final int Platform_ThemeOverlay_AppCompat = 0x7f0d00ad;
  public static final int Platform_ThemeOverlay_AppCompat_Dark = 0x7f0d00ae;
  public static final int Platform_ThemeOverlay_AppCompat_Light = 0x7f0d00af;
  public static final int Platform_V21_AppCompat = 0x7f0d00b0;
  public static final int Platform_V21_AppCompat_Light = 0x7f0d00b1;
  public static final int Platform_V25_AppCompat = 0x7f0d00b2;
  public static final int Platform_V25_AppCompat_Light = 0x7f0d00b3;
  public static final int Platform_Widget_AppCompat_Spinner = 0x7f0d00b4;
  public static final int PopupAnimation = 0x7f0d00b5;
  public static final int RtlOverlay_DialogWindowTitle_AppCompat = 0x7f0d00b6;
  public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = 0x7f0d00b7;
  public static final int RtlOverlay_Widget_AppCompat_DialogTitle_Icon = 0x7f0d00b8;
  public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem = 0x7f0d00b9;
  public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = 0x7f0d00ba;
  public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = 0x7f0d00bb;
  /**
   * SearchView_MagIcon holds 0x00c1, after the five Search_DropDown_* entries (0x00bc..0x00c0)
   * listed below it. In dotted form, "Search." sorts before "SearchView." because '.' comes before
   * 'V'.
   */
  public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = 0x7f0d00c1;
  public static final int RtlOverlay_Widget_AppCompat_Search_DropDown = 0x7f0d00bc;
  public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = 0x7f0d00bd;
  public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = 0x7f0d00be;
  public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = 0x7f0d00bf;
  public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = 0x7f0d00c0;
  public static final int RtlUnderlay_Widget_AppCompat_ActionButton = 0x7f0d00c2;
  public static final int RtlUnderlay_Widget_AppCompat_ActionButton_Overflow = 0x7f0d00c3;
  public static final int TextAppearance_AppCompat = 0x7f0d00c4;
  public static final int TextAppearance_AppCompat_Body1 = 0x7f0d00c5;
  public static final int TextAppearance_AppCompat_Body2 = 0x7f0d00c6;
  public static final int TextAppearance_AppCompat_Button = 0x7f0d00c7;
  public static final int TextAppearance_AppCompat_Caption = 0x7f0d00c8;
  public static final int TextAppearance_AppCompat_Display1 = 0x7f0d00c9;
  public static final int TextAppearance_AppCompat_Display2 = 0x7f0d00ca;
  public static final int TextAppearance_AppCompat_Display3 = 0x7f0d00cb;
  public static final int TextAppearance_AppCompat_Display4 = 0x7f0d00cc;
  public static final int TextAppearance_AppCompat_Headline = 0x7f0d00cd;
  public static final int TextAppearance_AppCompat_Inverse = 0x7f0d00ce;
  public static final int TextAppearance_AppCompat_Large = 0x7f0d00cf;
  public static final int TextAppearance_AppCompat_Large_Inverse = 0x7f0d00d0;
  public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 0x7f0d00d1;
  public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 0x7f0d00d2;
  public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 0x7f0d00d3;
  public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 0x7f0d00d4;
  public static final int TextAppearance_AppCompat_Medium = 0x7f0d00d5;
  public static final int TextAppearance_AppCompat_Medium_Inverse = 0x7f0d00d6;
  public static final int TextAppearance_AppCompat_Menu = 0x7f0d00d7;
  public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 0x7f0d00d8;
  public static final int TextAppearance_AppCompat_SearchResult_Title = 0x7f0d00d9;
  public static final int TextAppearance_AppCompat_Small = 0x7f0d00da;
  public static final int TextAppearance_AppCompat_Small_Inverse = 0x7f0d00db;
  public static final int TextAppearance_AppCompat_Subhead = 0x7f0d00dc;
  public static final int TextAppearance_AppCompat_Subhead_Inverse = 0x7f0d00dd;
  public static final int TextAppearance_AppCompat_Title = 0x7f0d00de;
  public static final int TextAppearance_AppCompat_Title_Inverse = 0x7f0d00df;
  public static final int TextAppearance_AppCompat_Tooltip = 0x7f0d00e0;
  public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 0x7f0d00e1;
  public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 0x7f0d00e2;
  public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 0x7f0d00e3;
  public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 0x7f0d00e4;
  public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 0x7f0d00e5;
  public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 0x7f0d00e6;
  public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 0x7f0d00e7;
  public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 0x7f0d00e8;
  public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 0x7f0d00e9;
  public static final int TextAppearance_AppCompat_Widget_Button = 0x7f0d00ea;
  public static final int TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 0x7f0d00eb;
  public static final int TextAppearance_AppCompat_Widget_Button_Colored = 0x7f0d00ec;
  public static final int TextAppearance_AppCompat_Widget_Button_Inverse = 0x7f0d00ed;
  public static final int TextAppearance_AppCompat_Widget_DropDownItem = 0x7f0d00ee;
  public static final int TextAppearance_AppCompat_Widget_PopupMenu_Header = 0x7f0d00ef;
  public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 0x7f0d00f0;
  public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 0x7f0d00f1;
  public static final int TextAppearance_AppCompat_Widget_Switch = 0x7f0d00f2;
  public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 0x7f0d00f3;
  public static final int TextAppearance_Compat_Notification = 0x7f0d00f4;
  public static final int TextAppearance_Compat_Notification_Info = 0x7f0d00f5;
  public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0d00f6;
  public static final int TextAppearance_Compat_Notification_Time = 0x7f0d00f7;
  public static final int TextAppearance_Compat_Notification_Title = 0x7f0d00f8;
  public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 0x7f0d00f9;
  public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 0x7f0d00fa;
  public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = 0x7f0d00fb;
  /**
   * ThemeOverlay_AppCompat_* ids run 0x0111..0x0117. They sit after all Theme_AppCompat_* ids
   * (0x00fc..0x0110), which are listed below them. ToolbarTheme then continues at 0x0118, so the
   * sequence has no gap at this point.
   */
  public static final int ThemeOverlay_AppCompat = 0x7f0d0111;
  public static final int ThemeOverlay_AppCompat_ActionBar = 0x7f0d0112;
  public static final int ThemeOverlay_AppCompat_Dark = 0x7f0d0113;
  public static final int ThemeOverlay_AppCompat_Dark_ActionBar = 0x7f0d0114;
  public static final int ThemeOverlay_AppCompat_Dialog = 0x7f0d0115;
  public static final int ThemeOverlay_AppCompat_Dialog_Alert = 0x7f0d0116;
  public static final int ThemeOverlay_AppCompat_Light = 0x7f0d0117;
  public static final int Theme_AppCompat = 0x7f0d00fc;
  public static final int Theme_AppCompat_CompactMenu = 0x7f0d00fd;
  /**
   * The DayNight group runs 0x00fe..0x0104. Its DialogWhenLarge entry (0x0103) comes after
   * Dialog_Alert (0x0101) and Dialog_MinWidth (0x0102), in keeping with the dotted-name order
   * above.
   */
  public static final int Theme_AppCompat_DayNight = 0x7f0d00fe;
  public static final int Theme_AppCompat_DayNight_DarkActionBar = 0x7f0d00ff;
  public static final int Theme_AppCompat_DayNight_Dialog = 0x7f0d0100;
  public static final int Theme_AppCompat_DayNight_DialogWhenLarge = 0x7f0d0103;
  public static final int Theme_AppCompat_DayNight_Dialog_Alert = 0x7f0d0101;
  public static final int Theme_AppCompat_DayNight_Dialog_MinWidth = 0x7f0d0102;
  public static final int Theme_AppCompat_DayNight_NoActionBar = 0x7f0d0104;
  public static final int Theme_AppCompat_Dialog = 0x7f0d0105;
  public static final int Theme_AppCompat_DialogWhenLarge = 0x7f0d0108;
  public static final int Theme_AppCompat_Dialog_Alert = 0x7f0d0106;
  public static final int Theme_AppCompat_Dialog_MinWidth = 0x7f0d0107;
  public static final int Theme_AppCompat_Light = 0x7f0d0109;
  public static final int Theme_AppCompat_Light_DarkActionBar = 0x7f0d010a;
  public static final int Theme_AppCompat_Light_Dialog = 0x7f0d010b;
  public static final int Theme_AppCompat_Light_DialogWhenLarge = 0x7f0d010e;
  public static final int Theme_AppCompat_Light_Dialog_Alert = 0x7f0d010c;
  public static final int Theme_AppCompat_Light_Dialog_MinWidth = 0x7f0d010d;
  public static final int Theme_AppCompat_Light_NoActionBar = 0x7f0d010f;
  public static final int Theme_AppCompat_NoActionBar = 0x7f0d0110;
  public static final int ToolbarTheme = 0x7f0d0118;
  public static final int WatchActivityTheme = 0x7f0d0119;
  public static final int Widget_AppCompat_ActionBar = 0x7f0d011a;
  public static final int Widget_AppCompat_ActionBar_Solid = 0x7f0d011b;
  public static final int Widget_AppCompat_ActionBar_TabBar = 0x7f0d011c;
  public static final int Widget_AppCompat_ActionBar_TabText = 0x7f0d011d;
  public static final int Widget_AppCompat_ActionBar_TabView = 0x7f0d011e;
  public static final int Widget_AppCompat_ActionButton = 0x7f0d011f;
  public static final int Widget_AppCompat_ActionButton_CloseMode = 0x7f0d0120;
  public static final int Widget_AppCompat_ActionButton_Overflow = 0x7f0d0121;
  public static final int Widget_AppCompat_ActionMode = 0x7f0d0122;
  public static final int Widget_AppCompat_ActivityChooserView = 0x7f0d0123;
  public static final int Widget_AppCompat_AutoCompleteTextView = 0x7f0d0124;
  public static final int Widget_AppCompat_Button = 0x7f0d0125;
  /**
   * Widget_AppCompat_ButtonBar is 0x012b, after the Button_* entries 0x0126..0x012a. This mirrors
   * the Base_Widget_AppCompat_ButtonBar case.
   */
  public static final int Widget_AppCompat_ButtonBar = 0x7f0d012b;
  public static final int Widget_AppCompat_ButtonBar_AlertDialog = 0x7f0d012c;
  public static final int Widget_AppCompat_Button_Borderless = 0x7f0d0126;
  public static final int Widget_AppCompat_Button_Borderless_Colored = 0x7f0d0127;
  public static final int Widget_AppCompat_Button_ButtonBar_AlertDialog = 0x7f0d0128;
  public static final int Widget_AppCompat_Button_Colored = 0x7f0d0129;
  public static final int Widget_AppCompat_Button_Small = 0x7f0d012a;
  public static final int Widget_AppCompat_CompoundButton_CheckBox = 0x7f0d012d;
  public static final int Widget_AppCompat_CompoundButton_RadioButton = 0x7f0d012e;
  public static final int Widget_AppCompat_CompoundButton_Switch = 0x7f0d012f;
  public static final int Widget_AppCompat_DrawerArrowToggle = 0x7f0d0130;
  public static final int Widget_AppCompat_DropDownItem_Spinner = 0x7f0d0131;
  public static final int Widget_AppCompat_EditText = 0x7f0d0132;
  public static final int Widget_AppCompat_ImageButton = 0x7f0d0133;
  public static final int Widget_AppCompat_Light_ActionBar = 0x7f0d0134;
  public static final int Widget_AppCompat_Light_ActionBar_Solid = 0x7f0d0135;
  public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 0x7f0d0136;
  public static final int Widget_AppCompat_Light_ActionBar_TabBar = 0x7f0d0137;
  public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 0x7f0d0138;
  public static final int Widget_AppCompat_Light_ActionBar_TabText = 0x7f0d0139;
  public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 0x7f0d013a;
  public static final int Widget_AppCompat_Light_ActionBar_TabView = 0x7f0d013b;
  public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 0x7f0d013c;
  public static final int Widget_AppCompat_Light_ActionButton = 0x7f0d013d;
  public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 0x7f0d013e;
  public static final int Widget_AppCompat_Light_ActionButton_Overflow = 0x7f0d013f;
  public static final int Widget_AppCompat_Light_ActionMode_Inverse = 0x7f0d0140;
  public static final int Widget_AppCompat_Light_ActivityChooserView = 0x7f0d0141;
  public static final int Widget_AppCompat_Light_AutoCompleteTextView = 0x7f0d0142;
  public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 0x7f0d0143;
  public static final int Widget_AppCompat_Light_ListPopupWindow = 0x7f0d0144;
  public static final int Widget_AppCompat_Light_ListView_DropDown = 0x7f0d0145;
  public static final int Widget_AppCompat_Light_PopupMenu = 0x7f0d0146;
  public static final int Widget_AppCompat_Light_PopupMenu_Overflow = 0x7f0d0147;
  public static final int Widget_AppCompat_Light_SearchView = 0x7f0d0148;
  public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 0x7f0d0149;
  public static final int Widget_AppCompat_ListMenuView = 0x7f0d014a;
  public static final int Widget_AppCompat_ListPopupWindow = 0x7f0d014b;
  public static final int Widget_AppCompat_ListView = 0x7f0d014c;
  public static final int Widget_AppCompat_ListView_DropDown = 0x7f0d014d;
  public static final int Widget_AppCompat_ListView_Menu = 0x7f0d014e;
  public static final int Widget_AppCompat_PopupMenu = 0x7f0d014f;
  public static final int Widget_AppCompat_PopupMenu_Overflow = 0x7f0d0150;
  public static final int Widget_AppCompat_PopupWindow = 0x7f0d0151;
  public static final int Widget_AppCompat_ProgressBar = 0x7f0d0152;
  public static final int Widget_AppCompat_ProgressBar_Horizontal = 0x7f0d0153;
  public static final int Widget_AppCompat_RatingBar = 0x7f0d0154;
  public static final int Widget_AppCompat_RatingBar_Indicator = 0x7f0d0155;
  public static final int Widget_AppCompat_RatingBar_Small = 0x7f0d0156;
  public static final int Widget_AppCompat_SearchView = 0x7f0d0157;
  public static final int Widget_AppCompat_SearchView_ActionBar = 0x7f0d0158;
  public static final int Widget_AppCompat_SeekBar = 0x7f0d0159;
  public static final int Widget_AppCompat_SeekBar_Discrete = 0x7f0d015a;
  public static final int Widget_AppCompat_Spinner = 0x7f0d015b;
  public static final int Widget_AppCompat_Spinner_DropDown = 0x7f0d015c;
  public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 0x7f0d015d;
  public static final int Widget_AppCompat_Spinner_Underlined = 0x7f0d015e;
  public static final int Widget_AppCompat_TextView_SpinnerItem = 0x7f0d015f;
  public static final int Widget_AppCompat_Toolbar = 0x7f0d0160;
  public static final int Widget_AppCompat_Toolbar_Button_Navigation = 0x7f0d0161;
  public static final int Widget_Compat_NotificationActionContainer = 0x7f0d0162;
  public static final int Widget_Compat_NotificationActionText = 0x7f0d0163;
  public static final int Widget_Support_CoordinatorLayout = 0x7f0d0164;
  /**
   * The WelsaBex_* styles take 0x0165..0x016e, in the same dense sequence as the AppCompat
   * entries. Adding or removing any earlier style shifts these ids as well.
   */
  public static final int WelsaBex_BaseAppTheme = 0x7f0d0165;
  public static final int WelsaBex_BaseAppTheme_Fullscreen = 0x7f0d0166;
  public static final int WelsaBex_BaseAppTheme_Translucent = 0x7f0d0167;
  public static final int WelsaBex_BaseDialogTheme = 0x7f0d0168;
  public static final int WelsaBex_BaseToolbar = 0x7f0d0169;
  public static final int WelsaBex_Light_BaseToolbar = 0x7f0d016a;
  public static final int WelsaBex_OverFlow = 0x7f0d016b;
  public static final int WelsaBex_OverFlow_Dark = 0x7f0d016c;
  public static final int WelsaBex_SubTitle = 0x7f0d016d;
  public static final int WelsaBex_Title = 0x7f0d016e;
  /**
   * Names beginning with a lowercase letter come last in both orders, from 0x016f onward.
   * Lowercase letters (0x61 and up) sort after every uppercase letter, digit, '.' and '_'.
   */
  public static final int commonListView = 0x7f0d016f;
  public static final int commonListViewNoDivider = 0x7f0d0170;
  public static final int commonRecyclerView = 0x7f0d0171;
  public static final int commonScrollView = 0x7f0d0172;
  public static final int dialog_body = 0x7f0d0173;
  public static final int dialog_content_text = 0x7f0d0174;
  public static final int dialog_radio = 0x7f0d0175;
  public static final int dialog_radio_group = 0x7f0d0176;
  public static final int dialog_tab_title_selected = 0x7f0d0177;
  public static final int dialog_tab_title_unselected = 0x7f0d0178;
  public static final int dialog_title_bar = 0x7f0d0179;
  public static final int dividerH = 0x7f0d017a;
  public static final int dividerV = 0x7f0d017b;
  public static final int file_des_text = 0x7f0d017c;
  public static final int file_name_text = 0x7f0d017d;
  public static final int file_task_name_text = 0x7f0d017e;
  public static final int help_title_text = 0x7f0d017f;
  public static final int input_btn = 0x7f0d0180;
  public static final int keyboard_btn = 0x7f0d0181;
  public static final int keyboard_btn2 = 0x7f0d0182;
  public static final int keyboard_btn2_sub = 0x7f0d0183;
  public static final int keyboard_btn2_sub_down = 0x7f0d0184;
  public static final int keyboard_btn2_sub_up = 0x7f0d0185;
  public static final int keyboard_row = 0x7f0d0186;
  public static final int list_ip = 0x7f0d0187;
  public static final int list_name = 0x7f0d0188;
  public static final int list_title = 0x7f0d0189;
  public static final int menu_bottom_item = 0x7f0d018a;
  public static final int mouse_btn = 0x7f0d018b;
  /**
   * This is the highest entry index, 0x018c, so the indexes run densely from 0x0000 to 0x018c.
   * That is 397 distinct styles, each index used exactly once. A new entry would take 0x018d only
   * if its name sorted after "shutdown_dialog". Otherwise it would renumber every entry that sorts
   * after it.
   */
  public static final int shutdown_dialog = 0x7f0d018c;

  /**
   * The private constructor blocks instances, so the class is only a holder for static constants.
   * No instance state is ever expected here.
   */
  private R$style() {}
}
