package kag.com.memory.storage.widget;

public final class R {
    private R() {
    }

    public static final class string {
        public static int AraLanguage = 2131755008;
        public static int Battery = 2131755009;
        public static int EngLanguage = 2131755010;
        public static int ExtFree = 2131755011;
        public static int IntFree = 2131755012;
        public static int Language = 2131755013;
        public static int RamFree = 2131755014;
        public static int all_same_colors = 2131755042;
        public static int app_name = 2131755044;
        public static int battery = 2131755046;
        public static int battery_color = 2131755047;
        public static int be_careful = 2131755048;
        public static int cancel = 2131755055;
        public static int change_to_arabic = 2131755056;
        public static int color_dialog_title = 2131755061;
        public static int color_h = 2131755062;
        public static int color_s = 2131755063;
        public static int color_v = 2131755064;
        public static int edit_external_path = 2131755065;
        public static int error_unsupporteddevice_en = 2131755068;
        public static int external_card_path = 2131755070;
        public static int external_ram_color = 2131755071;
        public static int font_size_10 = 2131755074;
        public static int hello = 2131755075;
        public static int help = 2131755076;
        public static int hide_battery = 2131755077;
        public static int hide_external = 2131755079;
        public static int hide_internal = 2131755080;
        public static int i_wil_shut_down_soon = 2131755081;
        public static int internal_ram_color = 2131755083;
        public static int message_from_the_application = 2131755122;
        public static int ok = 2131755185;
        public static int other_applications_in_google_play = 2131755186;
        public static int ram_free_color = 2131755192;
        public static int share_application = 2131755197;
        public static int targetApp = 2131755201;
        public static int targetAppActivity = 2131755202;
        public static int textview = 2131755203;
        public static int transparency = 2131755204;
        public static int widget1name = 2131755205;
        public static int widget1txt = 2131755206;

        private string() {
        }
    }

    public static final class array {
        public static int paths = 2130903040;

        private array() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int white = 2131100389;

        private color() {
        }
    }

    public static final class drawable {
        public static int background = 2131230842;
        public static int background2 = 2131230843;
        public static int color_picker_frame = 2131230852;
        public static int dbattery = 2131230853;
        public static int ic_launcher_background = 2131230863;
        public static int ic_launcher_foreground = 2131230864;
        public static int icon = 2131230873;
        public static int masi = 2131230885;
        public static int share = 2131230946;

        private drawable() {
        }
    }

    public static final class id {
        public static int Battery = 2131296259;
        public static int Corners = 2131296261;
        public static int ExtAvail = 2131296262;
        public static int IntAvail = 2131296264;
        public static int TransSeekBar = 2131296274;
        public static int b0 = 2131296348;
        public static int b1 = 2131296349;
        public static int b2 = 2131296350;
        public static int b3 = 2131296351;
        public static int b4 = 2131296352;
        public static int btnCancel = 2131296364;
        public static int btnLanguage = 2131296365;
        public static int btnOK = 2131296366;
        public static int btnShare = 2131296367;
        public static int checkBoxALL = 2131296381;
        public static int checkBoxHideBattery = 2131296382;
        public static int checkBoxHideExternal = 2131296383;
        public static int checkBoxHideInternal = 2131296384;
        public static int edtExtPath = 2131296446;
        public static int freeMem = 2131296471;
        public static int hue = 2131296488;
        public static int imgBattery = 2131296495;
        public static int preview = 2131296615;
        public static int saturation = 2131296628;
        public static int seekBarFontSize = 2131296663;
        public static int txtBecareful = 2131296751;
        public static int txtExtPath = 2131296752;
        public static int txtFontSize = 2131296753;
        public static int txtShutDown = 2131296754;
        public static int txtTitle = 2131296755;
        public static int txtmyApps = 2131296756;
        public static int txtmyMsg = 2131296757;
        public static int value = 2131296763;
        public static int widget1 = 2131296774;

        private id() {
        }
    }

    public static final class layout {
        public static int batwarn = 2131492892;
        public static int color_picker = 2131492893;
        public static int main = 2131492915;
        public static int widget1 = 2131492972;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class style {
        public static int Base_Theme_MemoryWidget = 2131820658;
        public static int Theme_MemoryWidget = 2131821161;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int widget1_info = 2131951618;

        private xml() {
        }
    }
}
