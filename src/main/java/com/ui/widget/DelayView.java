/*
 * A compound view that pairs a text label with an icon image from delay_view. setValue writes the
 * stored float into the label, and setTextAlin resizes the rel container and places the label
 * beside or above the icon using their current sizes. Clicks on the icon go to an IMyClick
 * listener. Callers keep a channel string on the view and read the icon's bounds through the
 * getSpk methods.
 */
package com.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ui.aty.R;
import com.ui.common.CCommon;
import com.ui.common.DisplayUtil;

public class DelayView extends RelativeLayout {
    private float MinValue = 0.0f;//最小值
    private float MaxValue = 6.0f;//最大值
    private float Value = 0.0f;

    private String Chn = "";//本View所属通道的值

    private DelayView.TextSite TextAlin = DelayView.TextSite.Left;

    TextView txt = null;
    ImageView imgv = null;
    View rootView = null;

    public DelayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, inflate returns this view itself, so rootView is the DelayView
        // and is what click listeners receive.
        rootView = LayoutInflater.from(context).inflate(R.layout.delay_view, this, true);
        txt = rootView.findViewById(R.id.txt);
        imgv = rootView.findViewById(R.id.imv);
        imgv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon click does nothing until setOnMyClickListener has supplied a listener.
                if(iMyClick!=null)
                    iMyClick.onMyClick(rootView);
            }
        });
    }

    IMyClick iMyClick = null;

    public void setOnMyClickListener(IMyClick _iMyClick) {
        iMyClick = _iMyClick;
    }

    public interface IMyClick {
        void onMyClick(View view);
    }

    //获取最小倍率
    public float getMinValue() {
        return MinValue;
    }

    //设置最小倍率
    public void setMinValue(float minValue) {
        this.MinValue = minValue;
    }

    //获取最大倍率
    public float getMaxValue() {
        return MaxValue;
    }

    //设置最大倍率
    public void setMaxValue(float maxValue) {
        this.MaxValue = maxValue;
    }

    //获取value
    public float getValue() {
        return Value;
    }

    public String getChn() {
        return Chn;
    }

    public void setChn(String val) {
        Chn = val;
    }

    /**
     * 设置文本位置
     * textAlin : left right top bottom
     */
    public void setTextAlin(TextSite site) {
        // Reads sizes from the last layout pass; if called before layout, every getWidth and
        // getHeight is 0 and the container shrinks to just the gap.
        TextView txt = rootView.findViewById(R.id.txt);
        ImageView img = rootView.findViewById(R.id.imv);
        RelativeLayout rel = findViewById(R.id.rel);
        LinearLayout.LayoutParams parm = (LinearLayout.LayoutParams) rel.getLayoutParams();
        // sp is the gap between label and icon, got from 5.0 through DisplayUtil.dip2px.
        int sp = DisplayUtil.dip2px(rootView.getContext(), 5.0f);
        int twidth = txt.getWidth();
        //设置位置
        TextAlin = site;
        switch (site) {
            case Top:
                // Label above icon: the container takes the label's width, and its height is
                // label, gap and icon together; the icon is centred horizontally under the label.
                parm.width = txt.getWidth();
                parm.height = img.getHeight() + txt.getHeight() + sp;
                rel.setLayoutParams(parm);
                CCommon.setLayoutXY(txt, 0, 0);
                CCommon.setLayoutXY(img, (txt.getWidth() - img.getWidth()) / 2, txt.getHeight());
                break;
            case Left:
                // Label left of icon: with a 60 px label, a 40 px icon and a 10 px gap, the
                // container is 110 wide, the label is centred on the icon's height and the icon
                // starts at x 70.
                parm.width = txt.getWidth() + img.getWidth() + sp;
                parm.height = img.getHeight();
                rel.setLayoutParams(parm);
                txt.setTextAlignment(TEXT_ALIGNMENT_TEXT_END);
                CCommon.setLayoutXY(txt, 0, (img.getHeight() - txt.getHeight()) / 2);
                CCommon.setLayoutXY(img, twidth + sp, 0);
                break;
            case Right:
                parm.width = txt.getWidth() + img.getWidth() + sp;
                parm.height = img.getHeight();
                rel.setLayoutParams(parm);
                txt.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
                // Mirror of Left: the icon sits at the origin and the label starts after the icon
                // width plus the gap.
                CCommon.setLayoutXY(txt, img.getWidth() + sp, (img.getHeight() - txt.getHeight()) / 2);
                CCommon.setLayoutXY(img, 0, 0);
                break;
        }
    }

    public enum TextSite {
        Left,
        Right,
        Top,
        Bottom
    }

    /**
     * 设置值
     */
    public void setValue(float value) {
        // Stores the value as given and shows it through String.valueOf, so 2.5f reads as "2.5".
        Value = value;
        TextView txt = findViewById(R.id.txt);
        txt.setText(String.valueOf(value));
    }

    /**
     * 设置图标
     */
    public void setImage(int src) {
        imgv.setImageResource(src);
    }

    /**
     * 获取扬声器位置
     */
    public int getSpkTop() {
        // Icon position relative to its parent, valid only after layout.
        return imgv.getTop();
    }

    /**
     * 获取扬声器位置
     */
    public int getSpkLeft() {
        return imgv.getLeft();
    }

    /**
     * 获取扬声器宽度
     */
    public int getSpkWidth() {
        return imgv.getWidth();
    }

    /**
     * 获取扬声器高度
     */
    public int getSpkHeight() {
        return imgv.getHeight();
    }
}
