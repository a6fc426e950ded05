/*
 * Builds a panel of share buttons, each an icon above a label, and reports which one the user
 * taps. A target list is chosen from the login type and, for the link variants, from QMiConfig,
 * then passed to setShareType. setShareType lays the buttons out in one row (SINGLE) or in two
 * centred rows (LIST), making each one with createTextView. Each button's icon comes from a
 * per-instance map that init fills from a resource array, and its label comes from a static map.
 * Taps are debounced per button, announced to GameEngineMessageEventManager and then passed to the
 * registered listener.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.GameEngineMessageEventManager;
import com.tencent.qqgamemi.QMiConfig;
import com.tencent.qqgamemi.login.QMiLoginManager;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.widget.StrokedFontTextView;

import java.util.HashMap;
import java.util.Map;

public class ShareView extends RelativeLayout {

    private static final String TAG = "ShareView";

    public static final int TYPE_QQ = 0;
    public static final int TYPE_QZ = 1;
    public static final int TYPE_QQGC = 2;
    public static final int TYPE_WX = 3;
    public static final int TYPE_WXFC = 4;
    public static final int TYPE_WXGC = 5;
    public static final int TYPE_COPY_LINK = 6;

    /**
     * Preset target lists; the order of entries is the left-to-right order of the buttons that
     * setShareType creates.
     */
    public static final int[] typeFive = new int[]{TYPE_QZ, TYPE_QQ, TYPE_QQGC, TYPE_WXFC, TYPE_WX, TYPE_WXGC};
    public static final int[] typeFour = new int[]{TYPE_QZ, TYPE_QQ, TYPE_QQGC, TYPE_WXFC, TYPE_WX};
    public static final int[] typeWXWithLink = new int[]{TYPE_WXFC, TYPE_WX, TYPE_WXGC, TYPE_COPY_LINK};
    public static final int[] typeQQWithLink = new int[]{TYPE_QZ, TYPE_QQ, TYPE_QQGC, TYPE_COPY_LINK};

    /**
     * types, resIds and contents are parallel arrays: entry i of each belongs to the same target.
     * The static block and init both pair by position, so the icon resource array that init reads
     * must list its icons in this same order.
     */
    public static final int[] types = new int[]{TYPE_QQ, TYPE_QZ, TYPE_QQGC, TYPE_WX, TYPE_WXFC, TYPE_WXGC, TYPE_COPY_LINK};
    public static final int[] resIds = new int[]{
            R.drawable.share_qq,
            R.drawable.share_qzone,
            R.drawable.share_qqgc,
            R.drawable.share_weixin,
            R.drawable.share_pengyouquan,
            R.drawable.share_wxg,
            R.drawable.copy_link};
    public static final String[] contents = new String[]{
            "QQ",
            "QQ空间",
            "游戏中心",
            "微信",
            "朋友圈",
            "游戏圈",
            "复制链接"};

    /**
     * Layout flags for setShareType: SINGLE puts every button in one weighted row, and LIST splits
     * four to six buttons over two rows.
     */
    public static final int SINGLE = 0;
    public static final int LIST = 1;

    /**
     * Used as the default label text size and also, through getPixFromDip, as the dip gap between
     * the two LIST rows.
     */
    private static final int contentTxtSize = 9;

    /**
     * Passed straight to setMargins, so these are pixel values, not dip.
     */
    private static final int SINGLE_MARGIN = 18;
    private static final int LIST_MARGIN = 21;

    /**
     * SINGLE_SIZE and MAX_SIZE are not read in the code shown; LIST_SIZE divides the button count
     * when LIST mode picks its margin.
     */
    private static final int SINGLE_SIZE = 4;
    private static final int LIST_SIZE = 3;

    private static final int MAX_SIZE = 6;

    /**
     * Static defaults shared by every instance. Each view copies them into iconMaps and rewrites
     * that copy from its own icon array.
     */
    private static Map<Integer, Integer> resIdMaps = new HashMap<Integer, Integer>();
    private static Map<Integer, String> contentMaps = new HashMap<Integer, String>();
    /**
     * Field initializers run after the static block and before init, so this copy starts with the
     * defaults and keeps them for any target that init does not overwrite.
     */
    private final Map<Integer, Integer> iconMaps = new HashMap<Integer, Integer>(resIdMaps);

    /**
     * Static and reassigned by every instance's init, so it holds the metrics seen by the most
     * recently built ShareView.
     */
    public static DisplayMetrics dm;

    /**
     * Id of the top LIST row, so that the bottom row's BELOW rule can refer to it.
     */
    private static final int TOP_LINEARLAYOUT_ID = 1;
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Holds the view id that createId gave the last accepted button, not a TYPE_ constant. Its
     * start value of -1 means the first click is never debounced.
     */
    private int lastShareType = -1;
    private long lastShareClickTime = 0L;
    private OnShareClickListener onClickListener;
    private Context context;

    static {
        // Fills the shared default maps by pairing types[i] with resIds[i] and contents[i].
        int length = types.length;
        resIdMaps.clear();
        contentMaps.clear();
        for (int i = 0; i < length; i++) {
            resIdMaps.put(types[i], resIds[i]);
            contentMaps.put(types[i], contents[i]);
        }
    }

    public ShareView(Context context) {
        super(context);
        init(context);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Runs from both constructors, before any setShareType call. It records the display metrics
     * and then replaces the icon defaults with the entries from getResourceDrawableIds().
     */
    private void init(Context context) {
        this.context = context;
        dm = new DisplayMetrics();
        WindowManager wMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wMgr.getDefaultDisplay().getMetrics(dm);

        TypedArray ta = null;
        try {
            ta = getResources().obtainTypedArray(getResourceDrawableIds());
            int typeLength = types.length;
            for (int i = 0; i < typeLength; i++) {
                // getResourceId gives 0 when the array has no resource at index i, and an icon id
                // of 0 later makes setCompoundDrawablesWithIntrinsicBounds draw no icon.
                int resId = ta.getResourceId(i, 0);
                iconMaps.put(types[i], resId);
            }
        } catch (Exception e) {
            // If loading fails, entries written before the failure keep their new values and the
            // rest keep the defaults; the finally block still recycles the array.
            return;
        } finally {
            if (ta != null) {
                ta.recycle();
            }
        }
    }

    /**
     * Subclasses override this hook to supply a different icon set, which init reads in the order
     * of types.
     */
    protected int getResourceDrawableIds() {
        return R.array.share_icons;
    }

    /**
     * Reads the static dm, so it works only after a ShareView has been constructed. Example:
     * density 2.0 and 9 dip give 18 px.
     */
    public static final int getPixFromDip(float aDipValue) {
        return (int) (dm.density * aDipValue);
    }

    /**
     * 创建分享组件
     */
    public void initMixShareView() {
        // A login type of 1 selects the two-row layout with typeFive; any other value selects a
        // single row with typeFour.
        int loginType = QMiLoginManager.getInstance().getLoginType();
        if (loginType == 1) {
            setShareType(ShareView.LIST, ShareView.typeFive);
        } else {
            setShareType(ShareView.SINGLE, ShareView.typeFour);
        }

    }

    public void initSingleShareView() {
        if (QMiLoginManager.getInstance().getLoginType() == 1) {
            setShareType(ShareView.SINGLE, ShareView.typeFive);
        } else {
            setShareType(ShareView.SINGLE, ShareView.typeFour);
        }
    }

    /**
     * Config-supplied lists win when non-null and non-empty; otherwise the built-in list for the
     * login type is used.
     */
    public void initSingleShareViewWithLink() {
        if (QMiLoginManager.getInstance().getLoginType() == 1) {
            int[] tempArray = QMiConfig.getInstance().getTypeWXWithLink();
            if (tempArray != null && tempArray.length > 0) {
                setShareType(ShareView.SINGLE, tempArray);
            } else {
                setShareType(ShareView.SINGLE, ShareView.typeWXWithLink);
            }
        } else {
            int[] tempArray = QMiConfig.getInstance().getTypeQQWithLink();
            if (tempArray != null && tempArray.length > 0) {
                setShareType(ShareView.SINGLE, tempArray);
            } else {
                setShareType(ShareView.SINGLE, ShareView.typeQQWithLink);
            }
        }
    }


    public void setShareType(int flag, int... type) {
        // Clearing first means each call replaces the previous buttons. A null list, or a LIST
        // request with fewer than four or more than six types, leaves the view empty.
        removeAllViews();
        if (type == null) {
            return;
        }
        LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        flp.addRule(CENTER_IN_PARENT);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER;
        if (flag == SINGLE) {
            if (type.length >= 1) {
                // The same params object, with weight 1, is given to every button, so they share
                // the row width equally.
                llp.weight = 1.0f;

                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < type.length; i++) {

                    StrokedFontTextView shareView = createTextView(type[i]);

                    // The hook receives that shared params object, so any change it makes applies
                    // to every button in the row.
                    onAddTextView(shareView, llp);
                    linearLayout.addView(shareView, llp);
                }

                addView(linearLayout, flp);
            }
        } else {
            if (type.length <= 6 && type.length >= 4) {
                LayoutParams flp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                flp1.addRule(CENTER_HORIZONTAL);

                LinearLayout linearLayoutTop = new LinearLayout(context);
                linearLayoutTop.setId(TOP_LINEARLAYOUT_ID);
                linearLayoutTop.setOrientation(LinearLayout.HORIZONTAL);
                addView(linearLayoutTop, flp1);

                LayoutParams flp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                flp2.addRule(CENTER_HORIZONTAL);
                flp2.addRule(BELOW, TOP_LINEARLAYOUT_ID);

                // Gap between the rows: contentTxtSize (9) converted from dip to pixels.
                flp2.setMargins(0, getPixFromDip(contentTxtSize), 0, 0);
                LinearLayout linearLayoutButtom = new LinearLayout(context);
                linearLayoutButtom.setOrientation(LinearLayout.HORIZONTAL);
                addView(linearLayoutButtom, flp2);
                int margin;
                int length = type.length;
                // With four to six types, step is 1 or 2. Example: five types give step 1, so
                // margin is LIST_MARGIN (21 px).
                int step = length / LIST_SIZE;
                if (step == 0) {
                    margin = SINGLE_MARGIN;
                } else {
                    margin = LIST_MARGIN;
                }

                for (int i = 0; i < length; i++) {
                    StrokedFontTextView shareView = createTextView(type[i]);
                    llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    llp.gravity = Gravity.CENTER;

                    // The first length/2 buttons go in the top row and the rest in the bottom row.
                    // Example: five types put two on top and three below; six put three in each.
                    if (i < length / 2) {
                        llp.setMargins(margin, 0, margin, 0);
                        linearLayoutTop.addView(shareView, llp);
                    } else {
                        llp.setMargins(SINGLE_MARGIN, 0, SINGLE_MARGIN, 0);
                        linearLayoutButtom.addView(shareView, llp);
                    }
                }
            }
        }
    }

    /**
     * Looks up the icon and label by TYPE_ value; an unknown type gets a button with no icon and
     * no text. The click handler works on the view id, which createId assigns.
     */
    protected StrokedFontTextView createTextView(int tmpType) {
        StrokedFontTextView shareView = new StrokedFontTextView(context);
        if (iconMaps.containsKey(tmpType)) {
            int resID = iconMaps.get(tmpType);
            shareView.setCompoundDrawablesWithIntrinsicBounds(0, resID, 0, 0);
        }
        shareView.setId(createId(tmpType));
        shareView.setTextSize(getContentTextSize());
        shareView.setTextColor(getResources().getColor(R.color.share_type_txt_color));
        shareView.setGravity(Gravity.CENTER);
        if (contentMaps.containsKey(tmpType)) {
            shareView.setText(contentMaps.get(tmpType));
        }
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    boolean disableClick = false;
                    int clickShareType = v.getId();
                    // Only a repeat of the same button is checked. Example: a button tapped at 0
                    // ms and again at 600 ms has the second tap dropped; a tap at 1200 ms goes
                    // through, because dropped taps do not reset the time.
                    if (lastShareType > 0 && clickShareType == lastShareType) {
                        if (System.currentTimeMillis() - lastShareClickTime < MIN_CLICK_DELAY_TIME) {
                            disableClick = true;
                        }
                        if (!disableClick) {
                            LogUtil.i("ShareView", "share onclick success, type=" + v.getId() + ",lasttype=" + lastShareType);
                        } else {
                            LogUtil.i("ShareView", "share onclick ignore, type=" + v.getId() + ",lasttype=" + lastShareType);
                        }
                    }

                    if (!disableClick) {
                        lastShareType = clickShareType;
                        lastShareClickTime = System.currentTimeMillis();
                        if (onClickListener != null) {
                            // The engine is notified before the listener, and it is given the
                            // createId value (for example 3 for TYPE_WX).
                            GameEngineMessageEventManager.getInstance().onVideoShareNotify(lastShareType);
                            onClickListener.onClick(v);

                        }
                    }
                }
            }
        });
        // Hook called after the button is fully set up and before it is returned to setShareType.
        onCreateTextView(shareView);
        return shareView;
    }

    protected void onCreateTextView(StrokedFontTextView textView) {
    }

    protected void onAddTextView(StrokedFontTextView textView, LinearLayout.LayoutParams layoutParams) {
    }

    protected float getContentTextSize() {
        return (float) contentTxtSize;
    }


    /**
     * Maps a TYPE_ constant to a view id in the range 1..7, using an order that differs from the
     * constants (TYPE_QQGC gives 6, TYPE_WX gives 3). Unknown types give -1.
     */
    private int createId(int type) {
        int id;
        switch (type) {
            case TYPE_QQ:
                id = 1;
                break;
            case TYPE_QZ:
                id = 2;
                break;
            case TYPE_QQGC:
                id = 6;
                break;
            case TYPE_WX:
                id = 3;
                break;
            case TYPE_WXFC:
                id = 4;
                break;
            case TYPE_WXGC:
                id = 5;
                break;
            case TYPE_COPY_LINK:
                id = 7;
                break;
            default:
                id = -1;
        }
        return id;
    }

    /**
     * Receives the tapped button; call getId() on it to get the createId value.
     */
    public interface OnShareClickListener {
        public void onClick(View v);
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        this.onClickListener = listener;
    }
}
