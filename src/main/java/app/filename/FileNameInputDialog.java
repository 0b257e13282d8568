/*
 * Shows a modal file-name prompt built from a title label, a text input and two buttons, and
 * returns the confirmed name. showDialog first waits for a held-key bit to clear, then updates the
 * panel once per frame until onEvent sets finished. Pressing OK checks the input's width,
 * forbidden characters and emptiness; an error opens a message dialog and the loop keeps running.
 * A valid entry is stored in text, and text is returned to the caller. Any other source reporting
 * event 1 ends the loop with text null.
 */
package app.filename;

import ralrarex.android.widget.Button;
import ralrarex.android.widget.Label;
import ralrarex.android.widget.Panel;
import ralrarex.android.widget.TextInput;
import ralrarex.android.widget.Component;
import ralrarex.android.ui.Dialog;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.ScreenManager;
import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.StringUtil;

/**
* ファイル名入力ダイアログ
*/
public final class FileNameInputDialog extends Panel {

    public String text;
    public String originalText;
    public String defaultText;

    private ScreenManager screenManager;
    private boolean finished;
    private Button okButton;
    private Button backButton;
    private String label = "名前";
    private TextInput inputField;
    /** ダイアログに表示するタイトル */
    private Label titleText;
    /** ファイル名入力フィールドの領域バイト数 (半角) */
    private int maxLength;
    /** ファイル名に用いることが出来ない文字 */
    private char[] forbiddenChars = { '/', '|', '<', '>' };
    /**
     * While true, the "\b" suffix added to a changed name stays on the result; nothing here sets
     * it to false.
     */
    private boolean keepMarker = true;

    /**
     * Builds no components, so the panel is empty and maxLength stays zero.
     */
    public FileNameInputDialog() {
        //do nothing
    }

    public FileNameInputDialog (String title, String defaultText) {
        // A width of 14 half-width units allows 7 full-width characters.
        initComponents(title, defaultText, 14);
    }

    public FileNameInputDialog (String title, String defaultText, byte maxLength){
        initComponents(title, defaultText, maxLength);
    }

    /**
     * コンポーネントを初期化します
     *
     * @param title タイトルテキスト
     * @param defaultText デフォルトの入力値
     * @param maxLength ファイル名入力フィールドの最大幅 (半角換算)
     */
    private void initComponents(String title, String defaultText, int maxLength) {
        this.defaultText = defaultText;
        this.maxLength = maxLength;
        titleText = new Label(title);
        inputField = new TextInput(defaultText);
        okButton = new Button("決定");
        backButton = new Button("戻る");
        // This value is read back from the field, and confirmation compares the final input
        // against it.
        originalText = inputField.text;
        add(titleText);
        add(inputField);
        add(okButton);
        add(backButton);
    }

    public final String showDialog(ScreenManager screenManager) {
        // Polls every 100 ms while the bit is set; an interruption is ignored and polling
        // continues.
        while ((screenManager.getHeldKeys() & 0x100000) != 0) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }
        this.screenManager = screenManager;
        finished = false;
        // Only onEvent sets finished, so this loop cannot end until an event arrives.
        while (!finished) {
            super.update();
            IApplication.sleepFrame(1);
        }
        return text;
    }

    @Override
    public final void onEvent(Component source, int id) {
        // Only event 1 is handled; a source other than okButton cancels, and showDialog returns
        // null.
        if (id == 1) {
            if (source == okButton) {
                int errorNo = 0; // エラーが発生しているとき番号が入る
                String inputText = inputField.text;
                // 改行コードは有り得ないはずだけど、もしあったらスペースに置換
                inputText = inputText.replace('\n', ' ');
                // 入力された文字数が制限値を超えていないか (英数字と半角カナは1、その他は2で数える)
                int width = 0;
                for (int i = 0; i < inputText.length(); i++) {
                    char c = inputText.charAt(i);
                    // Printable ASCII and the half-width katakana range count as 1, everything
                    // else as 2; for example "ab" plus two full-width kana gives 2 + 4 = 6.
                    boolean isSingle = (c < 0x7F && c >= 0x20)
                            || (c > 0xFF60 && c <= 0xFF9F);
                    if (isSingle)
                        ++width;
                    else
                        width += 2;
                }
                if (width > maxLength) {
                    errorNo = 1;
                }
                // 入力値が禁止文字を含んでいないか
                for (int i = 0; i < forbiddenChars.length; i++) {
                    if (inputText.indexOf(forbiddenChars[i]) != -1) {
                        errorNo = 2;
                        break;
                    }
                }
                // 入力値に何も入っていないか
                if (inputText.length() == 0) {
                    errorNo = 3;
                }

                if (errorNo != 0) {
                    // エラーが発生しているときは、メッセージ・ダイアログ
                    String message = null;
                    if (errorNo == 1) {
                        int maxFullWidth = maxLength;
                        // In a Japanese locale 14 is shown as 7 full-width characters; otherwise
                        // the raw limit of 14 is shown.
                        if (LocaleUtil.isJapanese()) maxFullWidth /= 2;
                        message = StringUtil.format(
                                LocaleUtil.translate("全角<0>文字以内にして下さい"),
                                        String.valueOf(maxFullWidth));
                    } else if (errorNo == 2) {
                        // Joins the forbidden characters with single spaces, giving "/ | < >".
                        String forbiddenList = "";
                        for (int i = 0; i < forbiddenChars.length; i++) {
                            if (forbiddenList.length() > 0) forbiddenList = forbiddenList + " ";
                            forbiddenList = forbiddenList + forbiddenChars[i];
                        }
                        message = StringUtil.format(
                                LocaleUtil.translate("システムの都合上 <0> は使えません"),
                                forbiddenList);
                    } else if (errorNo == 3) {
                        message = StringUtil.format(
                                LocaleUtil.translate("<0>を入力して下さい"),
                                label);
                    }

                    // finished stays false, so the loop continues and the user can edit again.
                    Dialog d = new Dialog(1, "ﾒｯｾｰｼﾞ");
                    d.setMessage(message);
                    d.show();
                } else {
                    // エラーが無ければ入力値を確定する (変更されていれば末尾に "\b" を付ける)
                    String result = inputText;
                    // Unchanged input yields defaultText with no marker, while changed input such
                    // as "abcd" from "abc" becomes "abcd\b".
                    if (result.equals(originalText)) {
                        result = defaultText;
                    } else {
                        result = result + "\b";
                    }
                    text = result;
                    // Removes the trailing marker only when the caller has disabled keepMarker.
                    if (!keepMarker) {
                        if (text.endsWith("\b")) {
                            text = text.substring(0, text.length() - 1);
                        }
                    }
                    finished = true;
                }
            } else {
                text = null;
                finished = true;
            }
        }
    }
}
