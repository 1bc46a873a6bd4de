package com.tv24.premium;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f060021;

    public static int ic_launcher_background = 0x7f06003e;

    public static int purple_200 = 0x7f060056;

    public static int purple_500 = 0x7f060057;

    public static int purple_700 = 0x7f060058;

    public static int teal_200 = 0x7f060065;

    public static int teal_700 = 0x7f060066;

    public static int white = 0x7f06006b;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_foreground = 0x7f0e0001;

    public static int ic_launcher_round = 0x7f0e0002;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f11001c;

    public static int close = 0x7f11001d;
  }

  public static final class raw {
    private raw() {}

    public static int splash = 0x7f100000;
  }

  public static final class style {
    private style() {}

    public static int Theme_tv24 = 0x7f120134;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f140000;

    public static int data_extraction_rules = 0x7f140001;

    public static int file_paths = 0x7f140002;
  }

  public static final class drawable {
    private drawable() {}

    public static int android_id = 0x7f080050;

    public static int classement_icon = 0x7f080059;

    public static int close_icon = 0x7f08005a;

    public static int diwan_home = 0x7f08005b;

    public static int dropdownarrow = 0x7f08005c;

    public static int empty_category = 0x7f08005d;

    public static int exit_icon = 0x7f08005e;

    public static int favorite_icon = 0x7f0800ae;

    public static int favorite_off = 0x7f0800af;

    public static int favorite_on = 0x7f0800b0;

    public static int filter = 0x7f0800b1;

    public static int fullhd_quality = 0x7f0800b2;

    public static int gradient_bottom_up = 0x7f0800b3;

    public static int grid = 0x7f0800b4;

    public static int hd_quality = 0x7f0800b5;

    public static int home_background = 0x7f0800b6;

    public static int ic_aspect = 0x7f0800b7;

    public static int ic_backward = 0x7f0800b8;

    public static int ic_chatbot = 0x7f0800bf;

    public static int ic_epg = 0x7f0800c0;

    public static int ic_forward = 0x7f0800c1;

    public static int ic_imdb = 0x7f0800c2;

    public static int ic_kids = 0x7f0800c3;

    public static int ic_launcher_background = 0x7f0800c4;

    public static int ic_launcher_foreground = 0x7f0800c5;

    public static int ic_list = 0x7f0800c6;

    public static int ic_live = 0x7f0800c7;

    public static int ic_movies = 0x7f0800c8;

    public static int ic_next_episode = 0x7f0800c9;

    public static int ic_pause = 0x7f0800ca;

    public static int ic_play = 0x7f0800cb;

    public static int ic_prev_episode = 0x7f0800cc;

    public static int ic_ranking = 0x7f0800cd;

    public static int ic_series = 0x7f0800ce;

    public static int ic_subtitles = 0x7f0800cf;

    public static int ic_survey = 0x7f0800d0;

    public static int ic_vitesse = 0x7f0800d1;

    public static int kids_big = 0x7f0800d2;

    public static int kids_icon = 0x7f0800d3;

    public static int launch_background = 0x7f0800d4;

    public static int live_big = 0x7f0800d5;

    public static int log_out = 0x7f0800d6;

    public static int logo = 0x7f0800d7;

    public static int logo2 = 0x7f0800d8;

    public static int mac_adress = 0x7f0800d9;

    public static int menu = 0x7f0800da;

    public static int more_icon = 0x7f0800db;

    public static int movie_big = 0x7f0800dc;

    public static int movies_icon = 0x7f0800dd;

    public static int news_icon = 0x7f0800de;

    public static int next_icon = 0x7f0800df;

    public static int password_off = 0x7f0800ed;

    public static int password_on = 0x7f0800ee;

    public static int picture_in_picture = 0x7f0800ef;

    public static int previous_icon = 0x7f0800f0;

    public static int quality = 0x7f0800f1;

    public static int sd_quality = 0x7f0800f2;

    public static int series_big = 0x7f0800f3;

    public static int series_icon = 0x7f0800f4;

    public static int settings_icon = 0x7f0800f5;

    public static int spacetoon_categories = 0x7f0800f6;

    public static int trailer = 0x7f0800fa;

    public static int tv_icon = 0x7f0800fb;

    public static int ultrahd = 0x7f0800fc;

    public static int user_icon = 0x7f0800fd;

    public static int chevron_back = 0x7f0800fe;

    public static int ic_movie = 0x7f0800ff;
  }
}
