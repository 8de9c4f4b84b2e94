package jp.selmelor.slidenotespro.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.selmelor.slidenotespro.R;
import jp.selmelor.slidenotespro.data.AppState;

public final class DateFormatter {

    //ユーティリティ

    private static final int FORMAT_BASE = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;

    /**
     * ストレージに保存されている日付文字列の形式を変換して返します。
     * @param storageDate ストレージに保存されている日付文字列
     * @return 変換された文字列
     */
    public static String toDisplayDate(final String storageDate) {
        // Null and empty input skip conversion and come back unchanged, and an unparsable value
        // also comes back as given, so callers always get a non-null result for non-null input.
        String displayDate = storageDate;
        if(displayDate != null && !displayDate.equals("")) {
            try {
                final SimpleDateFormat df0 = AppState.getDateTimeFormat();
                final SimpleDateFormat df1 = AppState.getCalendarDateTimeUtcFormat();
                // Storage form is parsed with the local date-time format and written back in the
                // calendar UTC format; toStorageDate applies the reverse pair.
                final Date date = df0.parse(displayDate);
                displayDate = df1.format(date);
            } catch (ParseException e) {
                // Parse failures are swallowed on purpose so the original string is shown instead
                // of failing.
                e.toString();
            }
        }
        return displayDate;
    }

    /**
     * 日付文字列の形式を変換してストレージ保存向け文字列として返します。
     * @param displayDate 変換元の日付文字列
     * @return 変換された文字列
     */
    public static String toStorageDate(final String displayDate) {
        String storageDate = displayDate;
        if(storageDate != null && !storageDate.equals("")) {
            try {
                final SimpleDateFormat df0 = AppState.getDateTimeFormat();
                final SimpleDateFormat df1 = AppState.getCalendarDateTimeUtcFormat();
                // Inverse of toDisplayDate: parse with the UTC calendar format, format with the
                // storage format.
                final Date date = df1.parse(storageDate);
                storageDate = df0.format(date);
            } catch (ParseException e) {
                e.toString();
            }
        }
        return storageDate;
    }

    /**
     * タスク更新日付文字列をテキストに変換して返します。
     * @param context アプリケーションコンテキスト
     * @param updated タスク更新日付文字列
     * @return 変換されたテキスト
     */
    public static String formatUpdatedText(final Context context, final String updated) {
        // Unlike the two converters above there is no null or empty check, so any parse failure
        // returns the input unchanged.
        String text = updated;
        try {
            final SimpleDateFormat df = AppState.getDateTimeFormat();
            final long updatedTime = df.parse(updated).getTime();
            // Date, year and time are shown with abbreviated names, followed by the localized
            // updated suffix.
            final String dateTimeText = DateUtils.formatDateTime(context, updatedTime, FORMAT_BASE | DateUtils.FORMAT_SHOW_TIME);
            text = dateTimeText + context.getString(R.string.txt_updated);
        } catch (ParseException e) {
            e.toString();
        }
        return text;
    }

    /**
     * タスク更新日付をテキストに変換して返します。
     * @param context アプリケーションコンテキスト
     * @param updated タスク更新日付
     * @return 変換されたテキスト
     */
    public static String formatUpdatedDate(final Context context, final Date updated) {
        // A null date is not handled here and throws NullPointerException.
        final String dateTimeText = DateUtils.formatDateTime(context, updated.getTime(), FORMAT_BASE | DateUtils.FORMAT_SHOW_TIME);
        return  dateTimeText + context.getString(R.string.txt_updated);
    }

    /**
     * タスク完了日付文字列をテキストに変換して返します。
     * @param context アプリケーションコンテキスト
     * @param completed 完了日付文字列
     * @return 変換されたテキスト
     */
    public static String formatCompletedText(final Context context, final String completed) {
        // Same pattern as formatUpdatedText, but with the completed suffix.
        String text = completed;
        try {
            final SimpleDateFormat df = AppState.getDateTimeFormat();
            final long completedTime = df.parse(completed).getTime();
            final String dateTimeText = DateUtils.formatDateTime(context, completedTime, FORMAT_BASE | DateUtils.FORMAT_SHOW_TIME);
            text = dateTimeText + context.getString(R.string.txt_completed);
        } catch (ParseException e) {
            e.toString();
        }
        return text;
    }

    /**
     * タスク期限をテキストに変換して返します。
     * @param context アプリケーションコンテキスト
     * @param due タスク期限
     * @return 変換されたテキスト
     */
    public static String formatDueText(final Context context, final Date due) {
        // Due text leaves out the time of day because FORMAT_SHOW_TIME is not added. A due date is
        // midnight UTC of its day, so it is shown in UTC, the same day in every zone.
        return context.getString(R.string.txt_due) +
               DateUtils.formatDateTime(context, due.getTime(), FORMAT_BASE | DateUtils.FORMAT_UTC);
    }
}
