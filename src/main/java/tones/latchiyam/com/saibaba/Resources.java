/*
 * Holds the song catalogue as public static int constants in the nested SongIds class.
 * PlaybackController lists them by reflection with getFields, so each public field becomes one
 * list entry whose title is the field name and whose value is opened as a raw resource; adding or
 * renaming a field here changes the list directly.
 */
package tones.latchiyam.com.saibaba;

public final class Resources {

    public Resources() {

    }

    // Raw resource ids of the bundled songs, listed by reflection
    public static final class SongIds {
        public static final int jai = 0x7f060000;
        public static final int o_saibaba = 0x7f060001;
        public static final int sai = 0x7f060002;
        public static final int sai_baba_taarif = 0x7f060003;
        public static final int sai_bina_jag_sun = 0x7f060004;
        public static final int sai_bina_jag_suna = 0x7f060005;
        public static final int sai_masterr = 0x7f060006;
        public static final int sai_namo_namah = 0x7f060007;
        public static final int sai_ram = 0x7f060008;
        public static final int sai_sai = 0x7f060009;
        public static final int saibaba = 0x7f06000a;
        public static final int saibaba_bolo = 0x7f06000b;
        public static final int saibaba_ka_daja_hai_darbar = 0x7f06000c;
        public static final int saibaba_ki_aarti = 0x7f06000d;
        public static final int sainath_tere_hajaro = 0x7f06000e;
        public static final int sharan_tihare_hum = 0x7f06000f;

        public SongIds() {

        }
    }
}
