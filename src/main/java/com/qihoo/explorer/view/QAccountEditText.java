/*
 * Wraps an AutoCompleteTextView, inflated from a layout, as an account input that offers email
 * completions built from remembered domain suffixes. Suffix history lives in private
 * SharedPreferences as one "suffix|count" string; the constructor parses it, falling back to
 * built-in domains, and sorts it by use count. recordAccount stores the typed account and bumps or
 * adds its suffix, and updateSuggestions rebuilds the completion list from the typed text and
 * accountEntries. Listener helper classes, each built with this view, are attached to the edit
 * text and delete button. When the remember attribute is set, the last saved account is restored
 * into the field.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.IBinder;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.explorer.R;
import com.qihoo.explorer.StyleableIds;
import com.qihoo.explorer.util.AndroidUtils;

import java.util.ArrayList;

/**
 * <h3>QAccountEditText</h3>
 * QAccountEditText extends LinearLayout and shows an account-input EditText.
 */
public class QAccountEditText extends LinearLayout {

    /**
     * Kept so ensurePrefs can open SharedPreferences lazily after construction.
     */
    private Context context;

    private final String TAG = "QAccountEditText";

    private final String atSign = "@";

    /**
     * Null until ensurePrefs first runs; every load and save goes through ensurePrefs first.
     */
    private SharedPreferences prefs;

    /**
     * Filled from preferences only when rememberAccount is true; stays empty otherwise.
     */
    String lastAccount = "";
    
    AutoCompleteTextView editText;
    
    OnSubmitListener listener;

    String currentText = "";
    
    Boolean rememberAccount = false;
    
    /**
     * Used with a count of zero whenever no history string is stored, so these rank after any
     * suffix that has been used.
     */
    private final String[] defaultMailDomains = { "163.com", "126.com",
            "hotmail.com", "gmail.com", "sina.com", "sohu.com", "qq.com",
            "yahoo.com.cn", "yahoo.cn", "yeah.net", "live.cn", "tom.com" };

    /**
     * Becomes true once setDropDownWidth has applied an explicit popup width.
     */
    Boolean dropDownWidthSet = false;

    ImageButton deleteButton;

    ArrayAdapter<String> adapter = null;

    /**
     * Cleared and refilled on every updateSuggestions call; holds full address strings, not bare
     * suffixes.
     */
    ArrayList<String> suggestions = new ArrayList<String>();

    // A sorted list to save email suffixes and their occurrence times.
    ArrayList<PathItem> accountEntries = new ArrayList<PathItem>();
    
    /**
     * Both keys live in the "account_info" preferences file opened by ensurePrefs.
     */
    private String historyKey = "LoginMailList";
    
    private String lastAccountKey = "Account";

    public QAccountEditText(Context context) {
        this(context, null);
    }

    public QAccountEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QAccountEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;

        ensurePrefs();
        // A missing key yields "", which parseEntries turns into the default domain list.
        String c = prefs.getString(historyKey, "");
        accountEntries = parseEntries(c);
        // sortEntries reorders the same list in place, so its return value is not needed here.
        sortEntries(accountEntries);
        RelativeLayout qaet_view = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.qaet_view, null);

        deleteButton = (ImageButton) qaet_view.findViewById(R.id.qaet_delete);
        deleteButton.setOnClickListener(new ClearAccountClickListener(this));

        editText = (AutoCompleteTextView) qaet_view.findViewById(R.id.qaet_autoComplete);
        // Styled attribute indices used below: 0 is the hint, 1 the text size, 2 the remember
        // flag; each is read either through a resource reference or as an inline value.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ATTRS_08_0A);
        int resourceId = a.getResourceId(2, 0);
        // A positive resource id means the attribute points at a boolean resource, which is
        // resolved; otherwise the literal value is read, defaulting to false.
        if (resourceId > 0) {
            rememberAccount = a.getResources().getBoolean(resourceId);
        } else {
            rememberAccount = a.getBoolean(2, false);
        }
        if (rememberAccount) {
            ensurePrefs();
            lastAccount = prefs.getString(lastAccountKey, "");
            editText.setText(lastAccount);
        }

        int hintResId = a.getResourceId(0, 0);
        CharSequence hint = null;
        if (hintResId > 0) {
            hint = a.getResources().getText(hintResId);
        } else {
            hint = a.getString(0);
        }
        editText.setHint(hint);
        editText.setHintTextColor(getResources().getColor(R.color.qet_hint_color));

        int textSizeResId = a.getResourceId(1, 0);
        CharSequence textSize = null;
        if (textSizeResId > 0) {
            textSize = a.getResources().getText(textSizeResId);
        } else {
            textSize = a.getString(1);
        }
        // The size string must parse as a float or Float.valueOf throws; without the attribute the
        // size is 16, which TextView.setTextSize(float) treats as scaled pixels.
        float textSizeInDp = 16;
        if (textSize != null) {
            textSizeInDp = Float.valueOf(textSize.toString());
        }
        editText.setTextSize(textSizeInDp);
        editText.setDropDownBackgroundResource(R.drawable.qaet_piece);
        editText.addTextChangedListener(new AccountTextWatcher(this, context));
        editText.setOnFocusChangeListener(new AccountFocusListener(this));
        editText.setOnItemClickListener(new AccountItemClickListener(this));

        addView(qaet_view);

        // Recycled only after the last read from the attributes.
        a.recycle();

        editText.setOnKeyListener(new AccountKeyListener(this));
        
        editText.setOnEditorActionListener(new AccountEditorActionListener(this));
        
    }

    /**
     * Load email suffixes from SharedPreferences.
     */
    private ArrayList<PathItem> loadEntries() {
        ensurePrefs();
        String c = prefs.getString(historyKey, "");
        ArrayList<PathItem> entries;
        // Same empty-string fallback as parseEntries: no stored history gives the default domains.
        if (c == null || "".equals(c)) {
            entries = defaultEntries();
        } else {
            entries = parseEntries(c);
        }
        return entries;
    }

    /**
     * Set some suffixes by default.
     */
    private ArrayList<PathItem> defaultEntries() {
        ArrayList<PathItem> entries;
        entries = new ArrayList<PathItem>();
        for (String s : defaultMailDomains) {
            entries.add(new PathItem(this, s, 0));
        }
        return entries;
    }

    /**
     * Save email suffixes.
     */
    private void saveEntries() {
        ensurePrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(historyKey, serializeEntries(accountEntries));
        editor.commit();
    }

    /**
     * Joins the entries as "suffix|count" pairs separated by "||".
     */
    private static String serializeEntries(ArrayList<PathItem> entries) {
        // Example: entries qq.com with 2 and 163.com with 0 build "qq.com|2||163.com|0||", and the
        // trailing "||" is cut to leave "qq.com|2||163.com|0"; an empty list gives "".
        String c = "";
        if (!entries.isEmpty()) {
            c = "";
            for (PathItem entry : entries) {
                String add = entry.text + "|" + entry.count + "||";
                c = c + add;
            }
            c = c.substring(0, c.length() - 2);
        }
        return c;
    }

    private void ensurePrefs() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("account_info", Context.MODE_PRIVATE);
        }
    }

    private ArrayList<PathItem> parseEntries(String content) {
        if (content == null || "".equals(content)) {
            return defaultEntries();
        }
        ArrayList<PathItem> entries = new ArrayList<PathItem>();
        // Each segment between "||" must hold a suffix, one "|", then an integer; otherwise the
        // index access or Integer.valueOf throws.
        String[] sets = content.split("\\|\\|");
        for (String set : sets) {
            String[] entry = set.split("\\|");
            entries.add(new PathItem(this, entry[0], Integer.valueOf(entry[1])));
        }

        return entries;
    }

    /**
     * Save the account into SharedPreferences.
     */
    private void saveAccount(String acc) {
        ensurePrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(lastAccountKey, acc);
        editor.commit();
    }

    /**
     * Get the account from SharedPreferences.
     */
    private String loadLastAccount() {
        ensurePrefs();
        return prefs.getString(lastAccountKey, "");
    }
    
    /**
     * Saves the entered account and counts the use of its email suffix.
     */
    private void recordAccount() {
        String acc = editText.getText().toString();
        saveAccount(acc);
        int index = acc.indexOf(atSign);
        if (index >= 0) {
            String suffix = acc.substring(index + 1, acc.length());
            boolean containsSuffix = false;
            for (PathItem entry : accountEntries) {
                if (suffix.equals(entry.text)) {
                    entry.count++;
                    containsSuffix = true;
                    break;
                }
            }
            if (!containsSuffix) {
                // New suffixes are appended with count 1; the in-memory order is not re-sorted
                // until the next construction.
                accountEntries.add(new PathItem(this, suffix, 1));
            }

            // The whole list is rewritten on each record; input without "@" saves only the
            // account.
            saveEntries();
        }
    }

    /**
     * Set the width of the popup.
     */
    public final void setDropDownWidth(int w) {
        editText.setDropDownWidth(w);
        // Shifts the popup 15 dp left of the edit text.
        editText.setDropDownHorizontalOffset(-AndroidUtils.dpToPx(15.0f));
        dropDownWidthSet = true;
    }

    /**
     * Set the listener when press the keyboard submit button.
     */
    public final void setSubmitListener(OnSubmitListener listener) {
        this.listener = listener;
    }

    /**
     * Requests input focus for the edit text.
     */
    public final boolean requestInputFocus() {
        return editText.requestFocus();
    }

    /**
     * Get the editable object
     */
    public final Editable getText2() {
        return editText.getText();
    }

    @Override
    public IBinder getWindowToken() {
        return editText.getWindowToken();
    }

    /**
     * Moves the used suffixes to the front, the most used first.
     */
    private static ArrayList<PathItem> sortEntries(ArrayList<PathItem> entries) {
        // Example: counts [a0, b2, c1, d2] give sorted [d2, b2, c1] and the list ends as [d2, b2,
        // c1, a0]; among equal counts the later entry goes first, since insertion stops at the
        // first count less than or equal to it.
        ArrayList<PathItem> sorted = new ArrayList<PathItem>();
        for (int i = 0, size = entries.size(); i < size; i++) {
            PathItem entry = entries.get(i);
            if (entry.count > 0) {
                int index = sorted.size();
                for (int j = 0, len = sorted.size(); j < len; j++) {
                    PathItem sortedEntry = sorted.get(j);
                    if (sortedEntry.count <= entry.count) {
                        index = j;
                        break;
                    }
                }
                sorted.add(index, entry);
                // Removing shifts later items down, so i and size are decremented to revisit the
                // same index.
                entries.remove(i);
                i--;
                size--;
            }
        }
        // Used suffixes, highest count first, precede unused ones, which keep their original
        // order.
        entries.addAll(0, sorted);
        return entries;
    }

    public final void clearAccount() {
        // Only the stored last account is emptied; the text in the field is left as is.
        saveAccount("");

    }

    private void setAccountText(String acc) {
        // Kept in step with the field so currentText reflects text set programmatically.
        currentText = acc;
        editText.setText(acc);
    }

    final void updateSuggestions(String src) {
        suggestions.clear();

        String account = src;
        int atIndex = account.indexOf(atSign);
        String pre = account;
        String suf = "";
        // Split only when "@" is past the first character; a leading "@" leaves the whole input as
        // the prefix and the suffix empty.
        if (atIndex > 0) {
            pre = account.substring(0, atIndex);
            suf = account.substring(atIndex + 1, account.length());
        }
        account = pre + atSign;
        // Suggestions are built only when every character encodes to one byte in the default
        // charset; other input leaves the list empty.
        if (src.getBytes().length == src.length()) {
            // Input without "@" is offered as typed, ahead of the completions.
            if (src.indexOf(atSign) < 0) {
                suggestions.add(src);
            }

            for (int i = 0, j = accountEntries.size(); i < j; i++) {
                PathItem entry = accountEntries.get(i);
                if (entry.text.startsWith(suf)) {
                    suggestions.add(account + entry.text);
                }
            }
        }
    }

}
