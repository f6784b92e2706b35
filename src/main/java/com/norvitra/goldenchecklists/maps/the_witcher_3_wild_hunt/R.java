package com.norvitra.goldenchecklists.maps.the_witcher_3_wild_hunt;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int checklist_item_child_item_odd=0x7f040016;
        public static final int dark=0x7f040009;
        public static final int dark_alpha=0x7f04000a;
        public static final int dark_grey=0x7f04000b;
        public static final int golden=0x7f040005;
        public static final int golden_dark=0x7f040006;
        public static final int golden_whiten=0x7f040007;
        public static final int green=0x7f040003;
        public static final int green_light=0x7f040004;
        public static final int grey=0x7f04000c;
        public static final int milky=0x7f040001;
        public static final int milky_alpha=0x7f040002;
        public static final int overlayed_dark=0x7f04000d;
        public static final int overlayed_dark_soft=0x7f04000e;
        public static final int overlayed_dark_strong=0x7f04000f;
        public static final int overlayed_golden=0x7f040010;
        public static final int overlayed_golden_transparent=0x7f040011;
        public static final int overlayed_green=0x7f040012;
        public static final int overlayed_grey=0x7f040013;
        public static final int overlayed_red=0x7f040014;
        public static final int red=0x7f040008;
        public static final int selected=0x7f040015;
        public static final int transparent=0x7f040000;
    }
    public static final class dimen {
        public static final int gradientRadius_fullscreen=0x7f05001e;
        public static final int height_activity_checklist_progress=0x7f050013;
        public static final int height_checklist_item_child_item=0x7f050015;
        public static final int height_checklist_item_group_item=0x7f050014;
        public static final int map_item_stroke=0x7f05001c;
        public static final int margin_activity_checklist_search=0x7f050012;
        public static final int margin_activity_main_noChecklists=0x7f050011;
        public static final int margin_bottom_adview_close=0x7f050010;
        public static final int margin_left_adview_close=0x7f05000f;
        public static final int padding_checklist_group_indicator=0x7f050009;
        public static final int padding_large=0x7f050007;
        public static final int padding_large_negative=0x7f050008;
        public static final int padding_left_checklist_group=0x7f05000a;
        public static final int padding_left_checklist_item=0x7f05000b;
        public static final int padding_medium=0x7f050005;
        public static final int padding_medium_negative=0x7f050006;
        public static final int padding_right_checklist_group=0x7f05000c;
        public static final int padding_right_checklist_item=0x7f05000d;
        public static final int padding_side_button_install=0x7f05000e;
        public static final int padding_small=0x7f050003;
        public static final int padding_small_negative=0x7f050004;
        public static final int padding_xsmall=0x7f050001;
        public static final int padding_xsmall_negative=0x7f050002;
        public static final int padding_xxsmall=0x7f050000;
        public static final int textsize_large=0x7f050018;
        public static final int textsize_medium=0x7f050017;
        public static final int textsize_small=0x7f050016;
        public static final int textsize_title=0x7f05001b;
        public static final int textsize_xlarge=0x7f050019;
        public static final int textsize_xxlarge=0x7f05001a;
        public static final int zoom_racio=0x7f05001d;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static final int dialog_body=0x7f090005;
        public static final int dialog_header=0x7f090004;
        public static final int dialog_image=0x7f090003;
        public static final int layout=0x7f090000;
        public static final int logo=0x7f090001;
        public static final int message=0x7f090002;
    }
    public static final class integer {
        public static final int badges_columns=0x7f060007;
        public static final int bottombar_weight=0x7f060002;
        public static final int gridview_columns=0x7f060006;
        public static final int nonTitlebarAndBottombar_weight=0x7f060005;
        public static final int nonTitlebar_checklist_weight=0x7f060004;
        public static final int nonTitlebar_weight=0x7f060003;
        public static final int search_size=0x7f060008;
        public static final int titlebar_checklist_weight=0x7f060001;
        public static final int titlebar_weight=0x7f060000;
    }
    public static final class layout {
        public static final int activity_installer=0x7f030000;
        public static final int dialog_notinstalled=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int download=0x7f070001;
        public static final int dialog_title=0x7f070002;
        public static final int dialog_header=0x7f070003;
        public static final int dialog_body=0x7f070004;
        public static final int installing_message=0x7f070005;
        public static final int installing_done_message=0x7f070006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int Theme_Dialog=0x7f080002;
        public static final int Text=0x7f080003;
        public static final int Text_Simple=0x7f080005;
        public static final int Text_Strong=0x7f080004;
        public static final int Text_Simple_Small=0x7f080006;
        public static final int Text_Simple_Medium=0x7f080007;
        public static final int Text_Simple_Large=0x7f080008;
        public static final int Text_Simple_xLarge=0x7f080009;
        public static final int Text_Simple_xxLarge=0x7f08000a;
        public static final int Text_Simple_Dark=0x7f08000b;
        public static final int Text_Simple_Dark_Small=0x7f08000c;
        public static final int Text_Simple_Dark_Medium=0x7f08000d;
        public static final int Text_Simple_Dark_Large=0x7f08000e;
        public static final int Text_Simple_Dark_xLarge=0x7f08000f;
        public static final int Text_Simple_Dark_xxLarge=0x7f080010;
    }
}
