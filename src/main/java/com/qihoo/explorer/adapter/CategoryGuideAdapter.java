/*
 * Runs a three-column grid of up to nine shortcut slots, each holding one category type or
 * nothing. The slot state is static and shared by all instances: functions holds the model or null
 * per slot, assignedKeys holds the string forms of the assigned types, and CommonConfigPrefs
 * stores each type's slot under that same string, with "-1" for none. assignFunction and
 * clearFunction update all three together, and initFunctions rebuilds the slots from the
 * preferences when an adapter is built. getView shows empty slots with an add icon; for file
 * category types it also shows a count and a badge. The adapter also decides whether to show the
 * clean hint and runs a blinking animation of the clean icon.
 */
package com.qihoo.explorer.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.constants.CategoryType;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.constants.OperationType;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.model.FuncModel;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.BitmapUtils;
import com.qihoo.explorer.util.FeichuanLauncher;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.MediaFileUtils;
import com.qihoo.explorer.util.StorageVolume;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *  Adapter for gallery guide
 *
 */
public final class CategoryGuideAdapter extends FileListAdapter2 {
    /**
     * The LayoutInflater used to get information of the layout view
     */
    private LayoutInflater inflater = null;

    /**
     * The number of functions ( Type: FuncModel )
     */
    public static final int maxFunctions = 9;
    
    /**
     * The number of guide columns
     */
    private final  int guideColumns = 3;

    /**
     * The function slots
     */
    private static List<FuncModel> functions = new ArrayList<FuncModel>(maxFunctions);

    /**
     * Whether the clean hint should be shown
     */
    private boolean showCleanHint = false;

    /**
     * The function types that show a file count
     */
    private static List<CategoryType> fileCategoryTypes = Arrays.asList(CategoryType.ARCHIVE, CategoryType.AUDIO, CategoryType.DOCUMENT, CategoryType.IMAGE, CategoryType.VIDEO, CategoryType.DOWNLOAD);
    
    /**
     * Store assigned keys
     */
    private static HashSet<String> assignedKeys = new HashSet<String>();
    
    /**
     * If the clean operation is done.
     */
    public static boolean cleanDone = false;
    
    /**
     * Constructor
     * 
     * @param parent
     */
    public CategoryGuideAdapter(BrowseCategoryFragment parent) {
        // initFunctions runs before any getView call, so the static list is already padded to nine
        // entries when cells are built.
        super(parent.activity);
        inflater = LayoutInflater.from(parent.activity);
        
        // Initialize the default functions
        MainActivity activity = parent.activity;
        initFunctions();
        showCleanHint = shouldShowCleanHint();
        // The value is split across the three columns, e.g. 900 / 3 gives a 300-pixel row height.
        itemHeight = parent.screenMetrics.position / guideColumns;
    }

    /**
     * Read the stored position of the type from CommonConfigPrefs, -1 if
     * there is none
     * 
     * @param cleanType
     * @return
     */
    private static int readCleanTypeIndex(FileCategory2 cleanType) {
        // String.valueOf of a null type gives "null", which is not empty, so the -1 return here
        // only happens for an empty string form; Integer.valueOf throws if the stored value is not
        // a number.
        String cleankey = String.valueOf(cleanType);
        if (TextUtils.isEmpty(cleankey)) {
            return -1;
        }

        String ok = CommonConfigPrefs.getInstance().getString(cleankey, "-1");

        return Integer.valueOf(ok);
    }

    /**
     * Get the function name for a specific position
     * 
     * @param index
     * @return
     */
    public static CategoryType getFunctionNameAt(int index) {
        // Returns null both for an index outside the list and for an empty slot.
        if (index < 0 || index >= functions.size()) {
            return null;
        }

        FuncModel funcModel = functions.get(index);
        return funcModel == null ? null : funcModel.getFunctionName();
    }
    
    /**
     * Show the icon that the clean operation finished
     * 
     * @param clean
     * @param resources
     */
    private void showCleanIcon(Bitmap clean, Resources resources) {
        // iconView and titleView must already point at the clean cell's views; this method does
        // not set them.
        iconView.setImageBitmap(clean);
        titleView.setTextColor(resources.getColorStateList(R.color.dark));
    }

    /**
     * Remove the function of the given type from its slot, if it is assigned.
     * 
     * @param ctCleanType
     */
    public static void clearFunction(CategoryType ctCleanType) {
        // Only assigned types are changed: the stored slot is read back, the preference is reset
        // to "-1", the key is dropped and that slot is set back to null.
        if (assignedKeys.contains(String.valueOf(ctCleanType))) {
            String ctCleankey = String.valueOf(ctCleanType);
            int pos = Integer.valueOf(CommonConfigPrefs.getInstance().getString(ctCleankey, "-1"));

            CommonConfigPrefs.getInstance().putString(ctCleankey, "-1");
            assignedKeys.remove(ctCleankey);
            functions.set(pos, null);
        }
    }

    /**
     * Assign cleantype to pos of functions
     * 
     * @param ctCleanType
     * @param pos
     */
    public static void assignFunction(CategoryType ctCleanType, int pos) {
        // A null type, a position outside 0..8 or a type that already has a slot is ignored, so
        // each type holds at most one slot.
        if (ctCleanType == null) {
            return;
        }

        if (pos < 0 || pos >= maxFunctions) {
            return;
        }

        final String cleankey = String.valueOf(ctCleanType);
        if (!assignedKeys.contains(cleankey)) {
            assignedKeys.add(cleankey);
            // Whatever is at pos is overwritten without being cleared from assignedKeys;
            // assignToFreeSlot passes an empty slot.
            functions.set(pos, FeichuanLauncher.createFuncModel(ctCleanType, pos));
            CommonConfigPrefs.getInstance().putString(cleankey, String.valueOf(pos));
        }
    }

    /**
     * Get the CleanType from FuncModel
     * 
     * @param index
     * @return
     */
    public static FileCategory2 getCleanTypeAt(int index) {
        // An empty slot gives a null name, which becomes "null" and matches no category, so the
        // result is null.
        return findCleanType(String.valueOf(getFunctionNameAt(index)));
    }

    /**
     * Get the functions
     * 
     * @return
     */
    public static List<FuncModel> getFunctions() {
        return functions;
    }

    /**
     * Check the cleantypekey is assigned or not
     * 
     * @param cleantypekey
     * @return
     */
    public static boolean isKeyAssigned(final String cleantypekey) {
        return assignedKeys.contains(cleantypekey);
    }

    /**
     * Assign the functions to free slot
     * 
     * @param func
     */
    public static void assignToFreeSlot(CategoryType func) {
        // When no slot is free, findFreeSlot returns -1, which assignFunction rejects, so nothing
        // changes.
        assignFunction(func, findFreeSlot());
    }

    /**
     * Find the free slot of functions : null
     * @return the pos of null ; -1 means not found
     */
    public static int findFreeSlot() {
        // The loop indexes up to maxFunctions, so the list must hold at least nine entries, as
        // initFunctions makes sure.
        if (functions == null || functions.isEmpty()) {
            return -1;
        }

        for (int i = 0; i < maxFunctions; i++) {
            if (functions.get(i) == null) {
                return i;
            }
        }

        return -1;
    }
    
    /**
     *  find cleantype with its name
     * 
     * @param cleanTypeName
     * @return
     */
    public static FileCategory2 findCleanType(String cleanTypeName) {
        // Types are matched by comparing string forms, so a CategoryType matches the FileCategory2
        // whose string form is the same.
        for (FileCategory2 ct : AppConstants.categoryTypes) {
            if (String.valueOf(ct).equals(cleanTypeName)) {
                return ct;
            }
        }
        return null;
    }
    
    /**
     * Clear functioin with its pos(FuncModel)
     * 
     * @param pos
     */
    public static void clearFunctionAt(int pos) {
        // Positions outside 0..8 and empty slots are ignored; an occupied slot is cleared through
        // its type, so the preference and the key set change too.
        if (pos >= 0 && pos < maxFunctions) {
            FuncModel funcModel = functions.get(pos);
            if (funcModel != null) {
                clearFunction(funcModel.getFunctionName());
            }
        }
    }

    /**
     * Check cleanType is assigned or not
     * 
     * @param ctCleanType
     * @return
     */
    private static boolean isFunctionAssigned(CategoryType ctCleanType) {
        return assignedKeys.contains(String.valueOf(ctCleanType));
    }

    /**
     * Read the stored position for cleannkey from CommonConfigPrefs, -1 if
     * there is none
     * 
     * @param cleannkey
     * @return
     */
    private static int readIndexForKey(String cleannkey) {
        if (TextUtils.isEmpty(cleannkey)) {
            return -1;
        }

        String ok = CommonConfigPrefs.getInstance().getString(cleannkey, "-1");

        return Integer.valueOf(ok);
    }

    /**
     * Init the functions and assigned keys
     */
    private static void initFunctions() {

        // The list is padded with nine nulls so that set(index) works for any slot from 0 to 8.
        if (functions == null || functions.isEmpty()) {
            functions = new ArrayList<FuncModel>(maxFunctions);
            for (int index = 0; index < maxFunctions; index++) {
                functions.add(null);
            }
        }

        if (assignedKeys == null) {
            assignedKeys = new HashSet<String>();
        }

        boolean freshConfig = false;

        CommonConfigPrefs prefs = CommonConfigPrefs.getInstance();

        // Any OperationType with a stored index of 0 or more sets the flag, and initGuideConfig
        // then runs once before the slots are read.
        for (OperationType opType : OperationType.values()) {
            String cleankey = String.valueOf(opType);
            String sIndex = prefs.getString(cleankey, "-1");
            int index = Integer.valueOf(sIndex);
            if (index >= 0) {
                freshConfig = true;
                break;
            }
        }

        if (freshConfig) {
            FeichuanLauncher.initGuideConfig();
        }

        // read configs to assign functions
        for (CategoryType ctCleanType : CategoryType.values()) {
            String cleankey = String.valueOf(ctCleanType);
            String sIndex = prefs.getString(cleankey, "-1");
            int index = Integer.valueOf(sIndex);

            // Only stored indexes from 0 to 8 fill a slot; for any other value createFuncModel is
            // still called, but its result is discarded.
            if (index >= 0 && index < maxFunctions) {
                functions.set(index, FeichuanLauncher.createFuncModel(ctCleanType, index));
                assignedKeys.add(cleankey);
            } else {
                FeichuanLauncher.createFuncModel(ctCleanType, index);
            }

        }
    }
    
    /**
     * Judge whether the clean hint needs to be shown
     * 
     * @return
     */
    private static boolean shouldShowCleanHint() {
        boolean shouldHint = false;

        StorageVolume mainVolume = null;
        // The main volume is the one whose path equals the app's root directory; if none matches,
        // no hint is shown.
        for (StorageVolume volume : BrowseCategoryFragment.storageVolumes) {
            if (AppConstants.rootDirPath.equals(volume.path)) {
                mainVolume = volume;
                break;
            }
        }

        boolean tooMuchFilled = false;
        if (mainVolume != null && mainVolume.totalBytes > 0) {
            // Integer percent, e.g. 90 GB used of 100 GB gives 90, which is above 85; exactly 85
            // does not count.
            long usedPercent = (mainVolume.usedBytes * 100) / mainVolume.totalBytes;
            if (usedPercent > 85) {
                tooMuchFilled = true;
            }
        }

        if (tooMuchFilled) {
            String strPreviousHint = CommonConfigPrefs.getInstance().getString("clean_last_date", "");
            if (!TextUtils.isEmpty(strPreviousHint)) {
                long ty_timestamp = AppUtils.getTodayMillis();
                long lastDay = AppUtils.parseDateMillis(strPreviousHint);
                // Three days in milliseconds, 259,200,000, which fits in an int.
                long validTime = 1000 * 60 * 60 * 3 * 24;
                // A hint stored within the last three days turns it off, e.g. a stored date two
                // days before today; an empty stored date leaves the hint on.
                if (ty_timestamp - lastDay < validTime) {
                    tooMuchFilled = false;
                }
            }

            shouldHint = tooMuchFilled;
        }
        return shouldHint;
    }

    /**
     * Set once in the constructor from the row height worked out there.
     */
    private final int itemHeight;

    @Override
    public final int getCount() {
        // After initFunctions this is the nine padded slots, empty ones included.
        return functions == null ? 0 : functions.size();
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is ignored, so no cell is reused
        // between positions.
        View view = inflater.inflate(R.layout.category_guide_item, null);

        SurfaceViewHolder holder = new SurfaceViewHolder(this);
        holder.position = position;
        holder.titleView = (TextView) view.findViewById(R.id.text);
        holder.thumbnail = (ImageView) view.findViewById(R.id.icon);
        holder.selectIcon = (ImageView) view.findViewById(R.id.remove_icon);

        final FuncModel item = functions.get(position);
        if (item != null) {
            holder.titleView.setText(item.getDisplayName());
            holder.selectIcon.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            
            CategoryType ctCleanType = item.getFunctionName();
            // Only the six types in fileCategoryTypes get a count and a badge; other types show
            // just a title and an icon.
            if(fileCategoryTypes.contains(ctCleanType)){
                FileCategory2 cleanType = findCleanType(String.valueOf(ctCleanType));
                
                // With no category info for the type, the count and badge views are left as they
                // were inflated.
                FileCategory fileCategory = BrowseCategoryFragment.categoryInfoMap.get(cleanType);
                if (fileCategory != null) {
                    holder.sizeView = (TextView) view.findViewById(R.id.count);
                    holder.sizeView.setText("(" + fileCategory.getFileItems().size() + ")");
                    
                    holder.newBadge = (ImageView) view.findViewById(R.id.new_tip2);
                    // The badge shows when the category's path list is not empty, and is always
                    // hidden in selection mode.
                    if (!selectionMode) {
                        List<String> selImages = MediaFileUtils.getCategoryPaths(cleanType);
                        
                        if (selImages.size() > 0) {
                            holder.newBadge.setVisibility(View.VISIBLE);
                        } else {
                            holder.newBadge.setVisibility(View.GONE);
                        }
                    } else {
                        holder.newBadge.setVisibility(View.GONE);
                    }  
                }
            }
        }
        
        // selected here marks an empty slot, i.e. the add cell, not a user selection.
        holder.selected = (item == null);

        // add quick function
        holder.thumbnail.setImageResource((item == null) ? R.drawable.func_add : item.getIcon());

        LinearLayout titleAreaLayout = (LinearLayout) view.findViewById(R.id.name_layout);
        titleAreaLayout.setVisibility(item != null ? View.VISIBLE : View.GONE);

        // Every cell gets the fixed row height, so three rows fill the height split in the
        // constructor.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
        view.setLayoutParams(lp);

        view.setTag(holder);
        return view;
    }

    // clean icon animation
    ImageView iconView;
    TextView titleView;
    /**
     * Lets startAnimTask start the animation only when it is not already running.
     */
    AtomicBoolean animating = new AtomicBoolean();
    /**
     * Handler with no overridden methods, used only to post delayed steps on the looper of the
     * thread that creates the adapter.
     */
    Handler animHandler = new Handler() {

    };
    int animFrame = 0;
    int animDelay = 400;
    private Runnable startAnimTask = new Runnable() {
        @Override
        public void run() {
            if (!animating.get()) {
                animating.set(true);
                animateCleanIcon();
            }
        }
    };
    /**
     * Animation for the clean icon
     */
    void animateCleanIcon() {
        Context ctx = QihooApplication.getAppContext();
        final Resources resources = ctx.getResources();
        Bitmap clean = BitmapFactory.decodeResource(resources, R.drawable.c_icon_clean);

        // Once cleanDone is set, the next step shows the normal icon and stops posting steps.
        if (cleanDone) {
            showCleanIcon(clean, resources);
            return;
        }

        // Even frames tint the icon red and double the delay, and odd frames restore it and halve
        // the delay, so from 400 ms the waits go 800, 400, 800, and so on.
        final int shade_flag = animFrame++ % 2;

        if (shade_flag == 0) {
            Bitmap shadeB = BitmapUtils.tintBitmap(clean, 0xff,0x00,0x00);
            iconView.setImageBitmap(shadeB);
            titleView.setTextColor(resources.getColorStateList(R.color.red));
            animDelay *= 2;
        } else if (shade_flag == 1) {
            showCleanIcon(clean, resources);
            animDelay /= 2;
        }

        // The step with animFrame at 25 raises it to 26, so exactly 26 steps (13 red and normal
        // pairs) run before the icon is left at its normal color.
        if (animFrame < 12 * 2 + 2) {
            animHandler.postDelayed(animStepTask, animDelay);
        } else {
            showCleanIcon(clean, resources);
        }
    }

    /**
     * Each step posts this task again, which calls animateCleanIcon for the next frame until the
     * frame limit or cleanDone ends the chain.
     */
    Runnable animStepTask = new Runnable() {
        @Override
        public void run() {
            animateCleanIcon();
        }
    };
}
