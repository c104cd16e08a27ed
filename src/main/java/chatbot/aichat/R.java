package chatbot.aichat;

/** @noinspection unused*/
public final class R {
    /** @noinspection unused*/
    private R() {}

    /** @noinspection unused*/
    public static final class anim {
        private anim() {}

        public static int pulse_animation = 2130837548;
    }

    /** @noinspection unused*/
    public static final class color {
        private color() {}

        public static int black = 2131034145;
        public static int color_dialog_divider = 2131034160;
        public static int darkBlue = 2131034172;
        public static int darkBlue2 = 2131034173;
        public static int outlineColor = 2131034878;
        public static int specialColor = 2131034893;
        public static int themeColor = 2131034900;
        public static int white = 2131034903;
    }

    /** @noinspection unused*/
    public static final class drawable {
        private drawable() {}

        public static int arrow_up = 2131165303;
        public static int attach = 2131165304;
        public static int attachment = 2131165305;
        public static int back_arrow = 2131165308;
        public static int bg_chat_session_item = 2131165309;
        public static int bg_input = 2131165310;
        public static int bg_rename = 2131165311;
        public static int bot_message_bg = 2131165312;
        public static int camera = 2131165321;
        public static int cancel = 2131165322;
        public static int chat = 2131165323;
        public static int chat_black = 2131165324;
        public static int chat_three_dots = 2131165325;
        public static int chat_wallpaper = 2131165326;
        public static int chat_wallpaper_2 = 2131165327;
        public static int close = 2131165328;
        public static int copy = 2131165348;
        public static int delete = 2131165349;
        public static int dialogue = 2131165355;
        public static int download = 2131165356;
        public static int gallery = 2131165357;
        public static int handshake = 2131165360;
        public static int history = 2131165361;
        public static int image = 2131165380;
        public static int lightbulb = 2131165382;
        public static int mic = 2131165404;
        public static int more = 2131165405;
        public static int new_chat = 2131165444;
        public static int previous1 = 2131165458;
        public static int quill = 2131165459;
        public static int rename = 2131165460;
        public static int selector_add_new_page = 2131165461;
        public static int selector_button_cancel = 2131165462;
        public static int selector_button_ok = 2131165463;
        public static int selector_close = 2131165464;
        public static int selector_input_filename = 2131165465;
        public static int selector_nav_bg = 2131165466;
        public static int selector_nav_text = 2131165467;
        public static int selector_send = 2131165468;
        public static int selector_subscribe = 2131165469;
        public static int selector_tool = 2131165470;
        public static int selector_upgrade = 2131165471;
        public static int selector_upgrade_outlined = 2131165472;
        public static int send = 2131165473;
        public static int share = 2131165474;
        public static int user_message_bg = 2131165478;
        public static int wallpaper = 2131165479;
    }

    /** @noinspection unused*/
    public static final class id {
        private id() {}

        public static int action_art_generator = 2131230772;
        public static int action_chat = 2131230780;
        public static int action_clear_chat = 2131230781;
        public static int action_delete = 2131230784;
        public static int action_rename = 2131230792;
        public static int art_image_view = 2131230809;
        public static int art_input = 2131230810;
        public static int attachButton = 2131230813;
        public static int attachment_recycler_view = 2131230814;
        public static int backImageView = 2131230820;
        public static int bot_message_text = 2131230828;
        public static int bottom_navigation_view = 2131230830;
        public static int buttonLayout = 2131230835;
        public static int button_lifetime = 2131230837;
        public static int button_monthly = 2131230838;
        public static int cancelButton = 2131230841;
        public static int captureButton = 2131230843;
        public static int cardView = 2131230844;
        public static int chatLayout = 2131230854;
        public static int chatSessionsRecyclerView = 2131230855;
        public static int chat_recycler_view = 2131230856;
        public static int copyButton = 2131230876;
        public static int customToolbar = 2131230883;
        public static int customToolbarChatActivity = 2131230884;
        public static int custom_toolbar = 2131230885;
        public static int deleteButton = 2131230893;
        public static int emptyView = 2131230927;
        public static int fragment_container_view = 2131230950;
        public static int generate_button = 2131230954;
        public static int gridView = 2131230961;
        public static int homeLayout = 2131230970;
        public static int iconView = 2131230975;
        public static int imageLayout = 2131230982;
        public static int imageView = 2131230983;
        public static int imageview_icon = 2131230984;
        public static int inputField = 2131230989;
        public static int inputFilename = 2131230990;
        public static int layout_input = 2131230999;
        public static int listview_features = 2131231009;
        public static int nameView = 2131231072;
        public static int newChatSessionButton = 2131231083;
        public static int optionsView = 2131231109;
        public static int progress_bar = 2131231128;
        public static int renameButton = 2131231134;
        public static int sendButton = 2131231166;
        public static int textview_description = 2131231235;
        public static int textview_subscription_terms = 2131231236;
        public static int textview_title = 2131231237;
        public static int textview_upgrade = 2131231238;
        public static int titleView = 2131231242;
        public static int toolbarIconView = 2131231245;
        public static int toolbarTitleView = 2131231246;
        public static int user_message_text = 2131231266;
    }

    /** @noinspection unused*/
    public static final class layout {
        private layout() {}

        public static int activity_chat = 2131427356;
        public static int activity_home = 2131427357;
        public static int bottom_sheet_upgrade = 2131427358;
        public static int custom_toolbar = 2131427360;
        public static int custom_toolbar_chat = 2131427361;
        public static int fragment_art = 2131427377;
        public static int fragment_chat = 2131427378;
        public static int grid_item = 2131427379;
        public static int item_attachment = 2131427382;
        public static int item_attachment_image = 2131427383;
        public static int item_attachment_pdf = 2131427384;
        public static int item_bot_message = 2131427385;
        public static int item_chat_session = 2131427386;
        public static int item_feature = 2131427387;
        public static int item_feature_backup = 2131427388;
        public static int item_offer = 2131427389;
        public static int item_rename = 2131427390;
        public static int item_user_message = 2131427391;
        public static int item_user_message_with_image = 2131427392;
    }

    /** @noinspection unused*/
    public static final class menu {
        private menu() {}

        public static int menu_bottom_navigation_view = 2131558400;
        public static int menu_main = 2131558401;
        public static int menu_popup = 2131558402;
    }

    /** @noinspection unused*/
    public static final class mipmap {
        private mipmap() {}

        public static int chatbot = 2131623936;
        public static int chatbot360 = 2131623937;
    }

    /** @noinspection unused*/
    public static final class string {
        private string() {}

        public static int app_name = 2131820572;
        public static int art_generator = 2131820574;
        public static int cancel = 2131820588;
        public static int capture_photo = 2131820589;
        public static int chat = 2131820593;
        public static int clear_chat = 2131820594;
        public static int delete = 2131820614;
        public static int error_message = 2131820617;
        public static int free_messages_key = 2131820621;
        public static int greeting = 2131820622;
        public static int lifetime = 2131820626;
        public static int lifetime_terms = 2131820627;
        public static int new_chat = 2131820728;
        public static int no_chat = 2131820729;
        public static int no_internet_connection_message = 2131820730;
        public static int no_internet_connection_title = 2131820731;
        public static int ok = 2131820732;
        public static int rename = 2131820738;
        public static int save_to_gallery = 2131820739;
        public static int share = 2131820744;
        public static int sku_lifetime = 2131820747;
        public static int sku_monthly = 2131820748;
        public static int subscribe = 2131820750;
        public static int subscription_terms = 2131820751;
        public static int summarize = 2131820752;
        public static int translate = 2131820753;
        public static int type_message = 2131820754;
        public static int unlimited_images_subtitle = 2131820755;
        public static int unlimited_images_title = 2131820756;
        public static int unlimited_messages_subtitle = 2131820757;
        public static int unlimited_messages_title = 2131820758;
        public static int untitled = 2131820759;
        public static int upgrade_header_label = 2131820760;
    }

    /** @noinspection unused*/
    public static final class style {
        private style() {}

        public static int AlertDialogTheme = 2131886082;
        public static int Base_Theme_ChatAssistant = 2131886170;
        public static int BottomSheetDialogTheme = 2131886369;
        public static int ProgressTheme_ChatAssistant = 2131886407;
        public static int Theme_ChatAssistant = 2131886629;
    }

    /** @noinspection unused*/
    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017154;
        public static int file_paths = 2132017155;
        public static int remote_config_defaults = 2132017156;
    }
}
