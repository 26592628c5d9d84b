package com.lorraro.video;

public final class R {

  public static final class styleable {
    public static final int[] CustomGiftNumView = { 0x7f010002 };
    public static final int CustomGiftNumView_gift_num = 0;
    public static final int[] CustomLevelProgress = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009 };
    public static final int CustomLevelProgress_pro_bg_color = 2;
    public static final int CustomLevelProgress_pro_circle_small_color = 5;
    public static final int CustomLevelProgress_pro_circle_small_size = 6;
    public static final int CustomLevelProgress_pro_end_color = 4;
    public static final int CustomLevelProgress_pro_progress = 0;
    public static final int CustomLevelProgress_pro_start_color = 3;
    public static final int CustomLevelProgress_pro_stroke_width = 1;
    public static final int[] CustomTabView = {
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010 };
    public static final int CustomTabView_angle = 0;
    public static final int CustomTabView_color_array = 2;
    public static final int CustomTabView_tab_count = 1;
    public static final int CustomTabView_tab_title = 3;
    public static final int CustomTabView_text_nor_color = 5;
    public static final int CustomTabView_text_size = 4;
    public static final int CustomTabView_text_sel_color = 6;
    public static final int[] ExpandableTextView = { 0x7f010011, 0x7f010012, 0x7f010013 };
    public static final int ExpandableTextView_animAlphaStart = 2;
    public static final int ExpandableTextView_animDuration = 1;
    public static final int ExpandableTextView_maxCollapsedLines = 0;
    public static final int[] FillImageView = {
            0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018 };
    public static final int FillImageView_fiv_drawable = 2;
    public static final int FillImageView_fiv_fillColor = 1;
    public static final int FillImageView_fiv_from = 3;
    public static final int FillImageView_fiv_normalColor = 0;
    public static final int FillImageView_fiv_percent = 4;
    public static final int[] FontTextView = { 0x7f010019 };
    public static final int FontTextView_font_assets = 0;
    public static final int[] JazzyViewPager = {
            0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d };
    public static final int JazzyViewPager_fadeEnabled = 1;
    public static final int JazzyViewPager_outlineColor = 3;
    public static final int JazzyViewPager_outlineEnabled = 2;
    public static final int JazzyViewPager_styles = 0;
    public static final int[] LevelTextViewAttrs = {
            0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025 };
    public static final int LevelTextViewAttrs_bgColor = 0;
    public static final int LevelTextViewAttrs_borderColor = 1;
    public static final int LevelTextViewAttrs_borderSize = 2;
    public static final int LevelTextViewAttrs_level_text = 4;
    public static final int LevelTextViewAttrs_level_textColor = 5;
    public static final int LevelTextViewAttrs_level_textFont = 6;
    public static final int LevelTextViewAttrs_level_textSize = 7;
    public static final int LevelTextViewAttrs_radius = 3;
    public static final int[] PtrClassicHeader = { 0x7f010026 };
    public static final int PtrClassicHeader_ptr_rotate_ani_time = 0;
    public static final int[] PtrFrameLayout = {
            0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e
    };
    public static final int PtrFrameLayout_ptr_content = 1;
    public static final int PtrFrameLayout_ptr_duration_to_close = 4;
    public static final int PtrFrameLayout_ptr_duration_to_close_header = 5;
    public static final int PtrFrameLayout_ptr_header = 0;
    public static final int PtrFrameLayout_ptr_keep_header_when_refresh = 7;
    public static final int PtrFrameLayout_ptr_pull_to_fresh = 6;
    public static final int PtrFrameLayout_ptr_ratio_of_header_height_to_refresh = 3;
    public static final int PtrFrameLayout_ptr_resistance = 2;
    public static final int[] RatioImageView = { 0x7f01002f, 0x7f010030 };
    public static final int RatioImageView_adjustWidth = 1;
    public static final int RatioImageView_aspectRatio = 0;
    public static final int[] RecyclerView = {
            0x010100c4, 0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034 };
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_layoutManager = 1;
    public static final int RecyclerView_reverseLayout = 3;
    public static final int RecyclerView_spanCount = 2;
    public static final int RecyclerView_stackFromEnd = 4;
    public static final int[] RoundCornerProgress = {
            0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047 };
    public static final int RoundCornerProgress_rcAutoTextChange = 16;
    public static final int RoundCornerProgress_rcBackgroundColor = 9;
    public static final int RoundCornerProgress_rcBackgroundPadding = 1;
    public static final int RoundCornerProgress_rcBackgroundRadius = 2;
    public static final int RoundCornerProgress_rcHeaderColor = 7;
    public static final int RoundCornerProgress_rcIconPadding = 6;
    public static final int RoundCornerProgress_rcIconSize = 5;
    public static final int RoundCornerProgress_rcIconSrc = 4;
    public static final int RoundCornerProgress_rcMax = 3;
    public static final int RoundCornerProgress_rcProgress = 0;
    public static final int RoundCornerProgress_rcProgressColor = 8;
    public static final int RoundCornerProgress_rcSecondaryProgress = 17;
    public static final int RoundCornerProgress_rcSecondaryProgressColor = 18;
    public static final int RoundCornerProgress_rcTextProgress = 11;
    public static final int RoundCornerProgress_rcTextProgressColor = 10;
    public static final int RoundCornerProgress_rcTextProgressPadding = 15;
    public static final int RoundCornerProgress_rcTextProgressSize = 13;
    public static final int RoundCornerProgress_rcTextProgressUnit = 12;
    public static final int RoundCornerProgress_rcTextProgressWidth = 14;
    public static final int[] RoundProgressBar = {
            0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e, 0x7f01004f };
    public static final int RoundProgressBar_max = 5;
    public static final int RoundProgressBar_roundColor = 0;
    public static final int RoundProgressBar_roundProgressColor = 1;
    public static final int RoundProgressBar_roundWidth = 2;
    public static final int RoundProgressBar_style = 7;
    public static final int RoundProgressBar_textColor = 3;
    public static final int RoundProgressBar_textIsDisplayable = 6;
    public static final int RoundProgressBar_textSize = 4;
    public static final int[] RoundedImageView = {
            0x0101011d, 0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054 };
    public static final int RoundedImageView_android_scaleType = 0;
    public static final int RoundedImageView_border_color = 3;
    public static final int RoundedImageView_border_width = 2;
    public static final int RoundedImageView_corner_radius = 1;
    public static final int RoundedImageView_mutate_background = 4;
    public static final int RoundedImageView_oval = 5;
    public static final int[] ScrollingImageView = {
            0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058, 0x7f010059, 0x7f01005a };
    public static final int ScrollingImageView_direction = 5;
    public static final int ScrollingImageView_initialState = 4;
    public static final int ScrollingImageView_randomness = 3;
    public static final int ScrollingImageView_sceneLength = 2;
    public static final int ScrollingImageView_speed = 0;
    public static final int ScrollingImageView_src = 1;
    public static final int[] SwipeLayout = {
            0x7f01005b, 0x7f01005c, 0x7f01005d, 0x7f01005e, 0x7f01005f };
    public static final int SwipeLayout_clickToClose = 4;
    public static final int SwipeLayout_drag_edge = 0;
    public static final int SwipeLayout_horizontalSwipeOffset = 1;
    public static final int SwipeLayout_show_mode = 3;
    public static final int SwipeLayout_verticalSwipeOffset = 2;
    public static final int[] TagCells = {
            0x7f010060, 0x7f010061, 0x7f010062, 0x7f010063, 0x7f010064 };
    public static final int TagCells_cell_is_center = 3;
    public static final int TagCells_cell_layout_id = 2;
    public static final int TagCells_divide_horizontal = 0;
    public static final int TagCells_divide_vertical = 1;
    public static final int TagCells_singleline = 4;
    public static final int[] com_facebook_like_view = {
            0x7f010065, 0x7f010066, 0x7f010067, 0x7f010068, 0x7f010069, 0x7f01006a };
    public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
    public static final int com_facebook_like_view_com_facebook_foreground_color = 0;
    public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
    public static final int com_facebook_like_view_com_facebook_object_id = 1;
    public static final int com_facebook_like_view_com_facebook_object_type = 2;
    public static final int com_facebook_like_view_com_facebook_style = 3;
    public static final int[] com_facebook_login_view = {
            0x7f01006b, 0x7f01006c, 0x7f01006d, 0x7f01006e };
    public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
    public static final int com_facebook_login_view_com_facebook_login_text = 1;
    public static final int com_facebook_login_view_com_facebook_logout_text = 2;
    public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
    public static final int[] com_facebook_profile_picture_view = {
            0x7f01006f, 0x7f010070 };
    public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;
    public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;
    public static final int[] image = { 0x7f010071 };
    public static final int image_minHeight = 0;
    public static final int[] indicator = { 0x7f010072, 0x7f010073 };
    public static final int indicator_indicator_drawable = 0;
    public static final int indicator_indicator_margin = 1;
    public static final int[] pla_AbsListView = {
            0x7f010074, 0x7f010075, 0x7f010076, 0x7f010077, 0x7f010078, 0x7f010079, 0x7f01007a, 0x7f01007b, 0x7f01007c, 0x7f01007d, 0x7f01007e };
    public static final int pla_AbsListView_cacheColorHint = 6;
    public static final int pla_AbsListView_choiceMode = 9;
    public static final int pla_AbsListView_drawSelectorOnTop = 1;
    public static final int pla_AbsListView_fastScrollAlwaysVisible = 10;
    public static final int pla_AbsListView_fastScrollEnabled = 7;
    public static final int pla_AbsListView_listSelector = 0;
    public static final int pla_AbsListView_scrollingCache = 3;
    public static final int pla_AbsListView_smoothScrollbar = 8;
    public static final int pla_AbsListView_stackFromBottom = 2;
    public static final int pla_AbsListView_textFilterEnabled = 4;
    public static final int pla_AbsListView_transcriptMode = 5;
    public static final int[] pla_ListView = {
            0x7f01007f, 0x7f010080, 0x7f010081, 0x7f010082, 0x7f010083 };
    public static final int pla_ListView_dividerHeight = 0;
    public static final int pla_ListView_footerDividersEnabled = 2;
    public static final int pla_ListView_headerDividersEnabled = 1;
    public static final int pla_ListView_overScrollFooter = 4;
    public static final int pla_ListView_overScrollHeader = 3;
    public static final int[] pla_PinterestLikeAdapterView = {
            0x7f010084, 0x7f010085, 0x7f010086, 0x7f010087 };
    public static final int pla_PinterestLikeAdapterView_plaColumnNumber = 0;
    public static final int pla_PinterestLikeAdapterView_plaColumnPaddingLeft = 2;
    public static final int pla_PinterestLikeAdapterView_plaColumnPaddingRight = 3;
    public static final int pla_PinterestLikeAdapterView_plaLandscapeColumnNumber = 1;
    public static final int[] pla_View = {
            0x7f010088, 0x7f010089, 0x7f01008a, 0x7f01008b, 0x7f01008c, 0x7f01008d, 0x7f01008e, 0x7f01008f, 0x7f010090, 0x7f010091, 0x7f010092, 0x7f010093, 0x7f010094, 0x7f010095, 0x7f010096, 0x7f010097, 0x7f010098, 0x7f010099, 0x7f01009a, 0x7f01009b, 0x7f01009c, 0x7f01009d, 0x7f01009e, 0x7f01009f, 0x7f0100a0, 0x7f0100a1, 0x7f0100a2, 0x7f0100a3, 0x7f0100a4, 0x7f0100a5, 0x7f0100a6, 0x7f0100a7, 0x7f0100a8, 0x7f0100a9, 0x7f0100aa, 0x7f0100ab, 0x7f0100ac, 0x7f0100ad, 0x7f0100ae, 0x7f0100af, 0x7f0100b0, 0x7f0100b1, 0x7f0100b2, 0x7f0100b3, 0x7f0100b4, 0x7f0100b5, 0x7f0100b6, 0x7f0100b7, 0x7f0100b8, 0x7f0100b9, 0x7f0100ba, 0x7f0100bb, 0x7f0100bc, 0x7f0100bd, 0x7f0100be, 0x7f0100bf, 0x7f0100c0, 0x7f0100c1, 0x7f0100c2, 0x7f0100c3, 0x7f0100c4, 0x7f0100c5, 0x7f0100c6, 0x7f0100c7, 0x7f0100c8, 0x7f0100c9 };
    public static final int pla_View_accessibilityFocusable = 65;
    public static final int pla_View_alpha = 49;
    public static final int pla_View_clickable = 36;
    public static final int pla_View_contentDescription = 46;
    public static final int pla_View_drawingCacheQuality = 40;
    public static final int pla_View_duplicateParentState = 42;
    public static final int pla_View_fadeScrollbars = 18;
    public static final int pla_View_fadingEdge = 28;
    public static final int pla_View_fadingEdgeLength = 30;
    public static final int pla_View_filterTouchesWhenObscured = 39;
    public static final int pla_View_fitsSystemWindows = 14;
    public static final int pla_View_focusable = 11;
    public static final int pla_View_focusableInTouchMode = 12;
    public static final int pla_View_hapticFeedbackEnabled = 45;
    public static final int pla_View_id = 0;
    public static final int pla_View_importantForAccessibility = 64;
    public static final int pla_View_isScrollContainer = 17;
    public static final int pla_View_keepScreenOn = 41;
    public static final int pla_View_layerType = 60;
    public static final int pla_View_layoutDirection = 61;
    public static final int pla_View_longClickable = 37;
    public static final int pla_View_minWidth = 43;
    public static final int pla_View_nextFocusDown = 34;
    public static final int pla_View_nextFocusForward = 35;
    public static final int pla_View_nextFocusLeft = 31;
    public static final int pla_View_nextFocusRight = 32;
    public static final int pla_View_nextFocusUp = 33;
    public static final int pla_View_onClick = 47;
    public static final int pla_View_overScrollMode = 48;
    public static final int pla_View_padding = 4;
    public static final int pla_View_paddingBottom = 8;
    public static final int pla_View_paddingEnd = 10;
    public static final int pla_View_paddingLeft = 5;
    public static final int pla_View_paddingRight = 7;
    public static final int pla_View_paddingStart = 9;
    public static final int pla_View_paddingTop = 6;
    public static final int pla_View_requiresFadingEdge = 29;
    public static final int pla_View_rotation = 54;
    public static final int pla_View_rotationX = 55;
    public static final int pla_View_rotationY = 56;
    public static final int pla_View_saveEnabled = 38;
    public static final int pla_View_scaleX = 57;
    public static final int pla_View_scaleY = 58;
    public static final int pla_View_scrollX = 2;
    public static final int pla_View_scrollY = 3;
    public static final int pla_View_scrollbarAlwaysDrawHorizontalTrack = 26;
    public static final int pla_View_scrollbarAlwaysDrawVerticalTrack = 27;
    public static final int pla_View_scrollbarDefaultDelayBeforeFade = 20;
    public static final int pla_View_scrollbarFadeDuration = 19;
    public static final int pla_View_scrollbarSize = 21;
    public static final int pla_View_scrollbarStyle = 16;
    public static final int pla_View_scrollbarThumbHorizontal = 22;
    public static final int pla_View_scrollbarThumbVertical = 23;
    public static final int pla_View_scrollbarTrackHorizontal = 24;
    public static final int pla_View_scrollbarTrackVertical = 25;
    public static final int pla_View_scrollbars = 15;
    public static final int pla_View_soundEffectsEnabled = 44;
    public static final int pla_View_tag = 1;
    public static final int pla_View_textAlignment = 63;
    public static final int pla_View_textDirection = 62;
    public static final int pla_View_transformPivotX = 52;
    public static final int pla_View_transformPivotY = 53;
    public static final int pla_View_translationX = 50;
    public static final int pla_View_translationY = 51;
    public static final int pla_View_verticalScrollbarPosition = 59;
    public static final int pla_View_visibility = 13;
    public static final int[] pla_ViewGroup = {
            0x7f0100ca, 0x7f0100cb, 0x7f0100cc, 0x7f0100cd, 0x7f0100ce, 0x7f0100cf, 0x7f0100d0, 0x7f0100d1, 0x7f0100d2, 0x7f0100d3 };
    public static final int pla_ViewGroup_addStatesFromChildren = 7;
    public static final int pla_ViewGroup_alwaysDrawnWithCache = 6;
    public static final int pla_ViewGroup_animateLayoutChanges = 0;
    public static final int pla_ViewGroup_animationCache = 4;
    public static final int pla_ViewGroup_clipChildren = 1;
    public static final int pla_ViewGroup_clipToPadding = 2;
    public static final int pla_ViewGroup_descendantFocusability = 8;
    public static final int pla_ViewGroup_layoutAnimation = 3;
    public static final int pla_ViewGroup_persistentDrawingCache = 5;
    public static final int pla_ViewGroup_splitMotionEvents = 9;
    public static final int[] pull_to_refresh_list = { 0x7f0100d4 };
    public static final int pull_to_refresh_list_head_height = 0;
    public static final int[] sidebar = { 0x7f0100d5, 0x7f0100d6, 0x7f0100d7 };
    public static final int sidebar_backgroundColor = 0;
    public static final int sidebar_textColor_n = 1;
    public static final int sidebar_textColor_p = 2;
    public static final int[] tab_button = {
            0x7f0100d8, 0x7f0100d9, 0x7f0100da, 0x7f0100db, 0x7f0100dc };
    public static final int tab_button_background = 4;
    public static final int tab_button_drawableBottom = 3;
    public static final int tab_button_drawableTop = 2;
    public static final int tab_button_tabtext = 0;
    public static final int tab_button_txtSize = 1;
  }
}
