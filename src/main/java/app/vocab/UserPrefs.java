/*
 * Persists per-user counters, course progress and profile strings in the private SharedPreferences
 * file "user_instance_data", with one key per value under the "user_instance_data_" prefix. Each
 * getter opens the file through the passed Context and returns a fixed default when its key is
 * absent, and each setter writes its key and commits at once. The add methods build
 * read-modify-write updates on top of these getter and setter pairs. All members are static and
 * the class is abstract, so there is no instance state; the shared file is the only state.
 */
package app.vocab;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class UserPrefs
{
    /**
     * Reads the stored daily score, adds delta and writes the sum back, so an absent key starts
     * from 0; for example, a stored 20 plus a delta of 5 stores 25. Negative deltas are not
     * clamped, and the int sum wraps on overflow.
     */
    public static void addDailyScore(Context context, int delta)
    {
        int score = getDailyScore(context);

        score = score + delta;

        setDailyScore(context, score);
    }

    /**
     * Unlike the score methods, this clamps the result at zero: a stored 3 with a delta of -5
     * gives -2, which is stored as 0. Positive deltas are added with no upper bound.
     */
    public static void addGifts(Context context, int delta)
    {
        int score = getGifts(context);

        score = score + delta;

        if (score < 0) score = 0;

        setGifts(context, score);
    }

    /**
     * Applies the same delta first to the total score and then to the daily score, as two separate
     * commits; with a total of 100, a daily score of 20 and a delta of 5, the stored values become
     * 105 and 25. Callers must not also call addDailyScore for the same delta, or the daily score
     * counts it twice.
     */
    public static void addScore(Context context, int delta)
    {
        int score = getScore(context);

        score = score + delta;

        setScore(context, score);

        addDailyScore(context, delta);
    }

    /**
     * Because of the contains check, a missing key yields 0, which matches the getInt default
     * anyway. getInt throws ClassCastException if this key was ever stored with a non-int type, so
     * the key must be written only through setCountryQuiz.
     */
    public static int getCountryQuiz(Context context)
    {
        int value = 0;

        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        if (prefs.contains("user_instance_data_country_quiz"))
        {
            value = prefs.getInt("user_instance_data_country_quiz", 0);
        }
        return value;
    }

    /**
     * Returns 0 until setHideAds stores a value, and otherwise returns whatever int was last
     * committed.
     */
    public static int getHideAds(Context context)
    {
        int value = 0;

        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        if (prefs.contains("user_instance_data_hide_ads"))
        {
            value = prefs.getInt("user_instance_data_hide_ads", 0);
        }
        return value;
    }

    /**
     * Reads the key written by setAbcCourse and defaults to 0 when it is absent.
     */
    public static int getAbcCourse(Context context)
    {
        int value = 0;

        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        if (prefs.contains("user_instance_data_abc_course"))
        {
            value = prefs.getInt("user_instance_data_abc_course", 0);
        }
        return value;
    }

    /**
     * Falls back to "." both when the key is absent and as the getString default, so a user with
     * no stored avatar gives "." rather than null.
     */
    public static String getUserAvatar(Context context)
    {
        String value = ".";

        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        if (prefs.contains("user_instance_data_user_avatar"))
        {
            value = prefs.getString("user_instance_data_user_avatar", ".");
        }
        return value;
    }

    /**
     * addDailyScore reads this value, so the key must stay identical to the one used in
     * setDailyScore.
     */
    public static int getDailyScore(Context context)
    {
        int value = 0;

        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        if (prefs.contains("user_instance_data_daily_score"))
        {
            value = prefs.getInt("user_instance_data_daily_score", 0);
        }
        return value;
    }

    /**
     * Returns 0 when setExpressionCourse has never been called.
     */
    public static int getExpressionCourse(Context context)
    {
        int value = 0;

        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        if (prefs.contains("user_instance_data_expression_course"))
        {
            value = prefs.getInt("user_instance_data_expression_course", 0);
        }
        return value;
    }

    /**
     * addGifts reads this value and clamps at zero, so values stored through addGifts are never
     * negative, but setGifts can store any int.
     */
    public static int getGifts(Context context)
    {
        int value = 0;

        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        if (prefs.contains("user_instance_data_gifts"))
        {
            value = prefs.getInt("user_instance_data_gifts", 0);
        }
        return value;
    }

    /**
     * Returns 0 for a user whose id has never been stored, so that case cannot be told apart from
     * an explicitly stored 0.
     */
    public static int getUserId(Context context)
    {
        int value = 0;

        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        if (prefs.contains("user_instance_data_user_id"))
        {
            value = prefs.getInt("user_instance_data_user_id", 0);
        }
        return value;
    }

    /**
     * The result is resolved in two steps: first the stored string or "", then the empty check
     * below.
     */
    public static String getLanguage(Context context)
    {
        String value = "";

        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        if (prefs.contains("user_instance_data_language"))
        {
            value = prefs.getString("user_instance_data_language", "");
        }

        // An absent key and an explicitly stored empty string both resolve to "en"; any other
        // stored value, such as "fr", is returned unchanged.
        if (value.equals(""))
        {
            value = "en";
        }

        return value;
    }

    /**
     * Like getUserAvatar, this returns "." rather than null when no name has been stored.
     */
    public static String getUserName(Context context)
    {
        String value = ".";

        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        if (prefs.contains("user_instance_data_user_name"))
        {
            value = prefs.getString("user_instance_data_user_name", ".");
        }
        return value;
    }

    /**
     * addScore reads this total before adding its delta; it defaults to 0.
     */
    public static int getScore(Context context)
    {
        int value = 0;

        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        if (prefs.contains("user_instance_data_score"))
        {
            value = prefs.getInt("user_instance_data_score", 0);
        }
        return value;
    }

    /**
     * The four vocab course keys are separate, so each of the four values is stored and defaults
     * to 0 on its own.
     */
    public static int getVocabCourse(Context context)
    {
        int value = 0;

        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        if (prefs.contains("user_instance_data_vocab_course"))
        {
            value = prefs.getInt("user_instance_data_vocab_course", 0);
        }
        return value;
    }

    /**
     * Reads the key written by setVocabCoursePre, which is distinct from the plain vocab course
     * key.
     */
    public static int getVocabCoursePre(Context context)
    {
        int value = 0;

        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        if (prefs.contains("user_instance_data_vocab_course_pre"))
        {
            value = prefs.getInt("user_instance_data_vocab_course_pre", 0);
        }
        return value;
    }

    /**
     * Reads the key written by setVocabCourseScene and defaults to 0.
     */
    public static int getVocabCourseScene(Context context)
    {
        int value = 0;

        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        if (prefs.contains("user_instance_data_vocab_course_scene"))
        {
            value = prefs.getInt("user_instance_data_vocab_course_scene", 0);
        }
        return value;
    }

    /**
     * Reads the key written by setVocabCourseScenePre and defaults to 0.
     */
    public static int getVocabCourseScenePre(Context context)
    {
        int value = 0;

        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        if (prefs.contains("user_instance_data_vocab_course_scene_pre"))
        {
            value = prefs.getInt("user_instance_data_vocab_course_scene_pre", 0);
        }
        return value;
    }

    /**
     * Reads the key written by setWordGame and returns 0 when it is absent.
     */
    public static int getWordGame(Context context)
    {
        int value = 0;

        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        if (prefs.contains("user_instance_data_word_game"))
        {
            value = prefs.getInt("user_instance_data_word_game", 0);
        }
        return value;
    }

    /**
     * commit writes synchronously and returns only after the file is saved, so each setter blocks
     * the calling thread; its boolean result is ignored here. Each call overwrites any earlier
     * value for the key.
     */
    public static void setCountryQuiz(Context context, int value)
    {
        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("user_instance_data_country_quiz", value);
        editor.commit();
    }

    /**
     * Overwrites the value that getHideAds reads.
     */
    public static void setHideAds(Context context, int value)
    {
        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("user_instance_data_hide_ads", value);
        editor.commit();
    }

    /**
     * Must use the same key string as getAbcCourse, or stored progress would never be read back.
     */
    public static void setAbcCourse(Context context, int value)
    {
        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("user_instance_data_abc_course", value);
        editor.commit();
    }

    /**
     * Stores the string that getUserAvatar returns; storing "." cannot be told apart from never
     * storing an avatar.
     */
    public static void setUserAvatar(Context context, String userAvatar)
    {
        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_instance_data_user_avatar", userAvatar);
        editor.commit();
    }

    /**
     * addDailyScore calls this with the updated sum, and it can also be called directly to reset
     * the daily score, for example to 0.
     */
    public static void setDailyScore(Context context, int value)
    {
        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("user_instance_data_daily_score", value);
        editor.commit();
    }

    /**
     * Shares its key with getExpressionCourse.
     */
    public static void setExpressionCourse(Context context, int value)
    {
        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("user_instance_data_expression_course", value);
        editor.commit();
    }

    /**
     * Stores the value as given with no clamping; only addGifts clamps at zero.
     */
    public static void setGifts(Context context, int value)
    {
        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("user_instance_data_gifts", value);
        editor.commit();
    }

    /**
     * Stores the id that getUserId returns later.
     */
    public static void setUserId(Context context, int value)
    {
        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("user_instance_data_user_id", value);
        editor.commit();
    }

    /**
     * Storing "" makes getLanguage return "en" again.
     */
    public static void setLanguage(Context context, String value)
    {
        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_instance_data_language", value);
        editor.commit();
    }

    /**
     * Stores the name that getUserName returns.
     */
    public static void setUserName(Context context, String userName)
    {
        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_instance_data_user_name", userName);
        editor.commit();
    }

    /**
     * Sets only the total score and leaves the daily score untouched, unlike addScore.
     */
    public static void setScore(Context context, int value)
    {
        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("user_instance_data_score", value);
        editor.commit();
    }

    /**
     * Shares its key with getVocabCourse.
     */
    public static void setVocabCourse(Context context, int value)
    {
        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("user_instance_data_vocab_course", value);
        editor.commit();
    }

    /**
     * Shares its key with getVocabCoursePre.
     */
    public static void setVocabCoursePre(Context context, int value)
    {
        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("user_instance_data_vocab_course_pre", value);
        editor.commit();
    }

    /**
     * Shares its key with getVocabCourseScene.
     */
    public static void setVocabCourseScene(Context context, int value)
    {
        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("user_instance_data_vocab_course_scene", value);
        editor.commit();
    }

    /**
     * Shares its key with getVocabCourseScenePre.
     */
    public static void setVocabCourseScenePre(Context context, int value)
    {
        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("user_instance_data_vocab_course_scene_pre", value);
        editor.commit();
    }

    /**
     * Shares its key with getWordGame.
     */
    public static void setWordGame(Context context, int value)
    {
        SharedPreferences prefs = context.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("user_instance_data_word_game", value);
        editor.commit();
    }
}
