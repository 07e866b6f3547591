/*
 * Draws an audio equalizer graph as a custom view. The graph has a log frequency axis from 20 Hz
 * to 20 kHz spread over three decades, a gain axis labelled +18 to -18 dB, a response curve, and
 * round buttons for each parametric band plus a high-pass (H) and a low-pass (L) filter.
 * InlitDrawParameters sizes everything from the view's measured size and must run before InitiPeq
 * and InitiHlp, because both read _offsetX and _tableHeight. Band and filter parameters live in
 * _mainPeqList and _mainHLpList, and their buttons in EqItems and HlpItems; setEq, setHlp and
 * moveItem keep the two in step. onDraw hands the parameters to FilterCurve, which fills
 * _yOutList, and plots the result; touches select buttons and are reported through the registered
 * EqCallback.
 */
package com.ui.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EqList extends View {
    private int _eqBtnColor = Color.DKGRAY;//EQ控制块颜色
    private int _hpBtnColor = Color.DKGRAY;//High Pass Filter/Low Pass Filter控制块颜色

    private int _optType = 0;   //操作类型
    private int _eqWidth = 40;//EQ控制块宽度
    private int _currEqIndex = 0;//默认的EQ选中项
    private int _activeItemColor = Color.YELLOW;//当前活动项颜色

    /**
     * Margins around the plot area in pixels; _tableWidth and _tableHeight are recomputed from the
     * view size in InlitDrawParameters.
     */
    private float _tableLeft = 60 + 20;
    private float _tableRight = 25;
    private float _tableTop = 15;
    private float _tableBottom = 28;
    private float _tableWidth = 500;
    private float _tableHeight = 200;
    /**
     * _offsetX is the width of one frequency decade (a third of the table width) and _offsetY the
     * height of one of the _decCount horizontal divisions.
     */
    public   float _offsetX = 0;
    public   float _offsetY = 0;

    private int _decCount = 12; //y轴分割线一共12个
    private int _tickStept = 2;//刻度步长
    private float _maxHz = 20000;
    private float _minHz = 20;

    /**
     * _pStepList[k] is the x offset of 20+10k within a decade, _offsetX*(log10(20+10k)-1);
     * subtracting _pStepList[0] puts 20 Hz on _tableLeft.
     */
    private float[] _pStepList = new float[8];


    /**
     * Labels span -18..+18 dB while dragging is limited to -15..+15 dB; with _steptGain 3 dB per
     * division, 12 divisions cover the 36 dB range.
     */
    private int _minTickGain = -18;
    private int _maxTickGain = 18;

    private int _minGain = -15;
    private int _maxGain = 15;
    private int _steptGain = 3;
    /**
     * Number of curve samples, one per pixel column of the plot.
     */
    private int _pixl = 0;

    private int _peqCount = 31; //eq总数
    /**
     * Band buttons whose index is at or above _showNum are hidden; setPeqCount keeps it equal to
     * _peqCount.
     */
    private int _showNum = 31;
    private Eq[] _mainPeqList = null;
    private Hlp[] _mainHLpList = null;
    private Point[] _eqPointList; //EQ按钮集合
    private double[] _yOutList;  //X轴对应Y值集合
    private int RCO_Y = 0;
    /**
     * std_y is the y of the 0 dB line.
     */
    private int std_y = 0;
    private int RCO_X = 0;
    private int buttonleft = 0; //按钮
    private List<Item> EqItems = new ArrayList<Item>();//集合对象
    private List<Item> HlpItems = new ArrayList<Item>();
    private int _hLpCount = 1;//高/低通滤波器

    private int[] _colorList = new int[]{Color.RED, Color.WHITE, Color.GREEN, Color.YELLOW, Color.BLUE};//用于标识  滤波的颜色
    /**
     * Maps a filter group index to its [high-pass, low-pass] pair.
     */
    private Map<Integer, Hlp[]> _hLpList = new HashMap<Integer, Hlp[]>();//滤波集合
    /**
     * Selection type: 0 band button, 1 high-pass button, 2 low-pass button.
     */
    private int _seletType = 0;
    private EqCallback initiCallback = null;
    private EqCallback pressCallback = null;
    private EqCallback valueChanged = null;
    private Item _selectItem = null;
    private Paint paint = new Paint();

    public EqList(Context context, AttributeSet attrs) {

        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setTextSize(20);

    }

    // 设置EQ按钮颜色
    public void setEqBtnClor(int colorId) {
        _eqBtnColor = colorId;
    }

    // 设置High Pass Filter/Low Pass Filter按钮颜色
    public void setHpBtnClor(int colorId) {
        _hpBtnColor = colorId;
    }

    //设置操作类型
    public void setOprateType(int type) {
        _optType = type;
    }

    //设置EQ按钮宽度，默认40
    public void setEqWidth(int width) {
        _eqWidth = width;
    }

    public void setPeqCount(int count) {
        // Rebuilds every band with default values, so earlier band settings are discarded, and
        // selects the first band again.
        _peqCount = count;
        _showNum = count;
        InitiPeq();
        _currEqIndex = 0;
        invalidate();
    }

    public int getPeqCount() {
        return _peqCount;
    }

    //添加回调事件
    public void addCallbackListener(EqCallback listener) {
        // One listener receives all three kinds of events.
        initiCallback = listener;
        pressCallback = listener;
        valueChanged = listener;
    }

    //初始化对象
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs each time the window gains focus, when the view has its size. It recomputes the
        // layout and rebuilds every band and filter with defaults, replacing values set earlier.
        // The init callback fires last, once the lists exist.
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus)
            return;
        InlitDrawParameters();
        InitiPeq();
        InitiHlp();
        if (initiCallback == null)
            return;
        synchronized (initiCallback) {
            initiCallback.onInitiCallback(this);
        }
    }

    // y轴数据集
    private Point[] FillPoints;
    private float[] FillY_out;
    private Point[] Start_EndPoints;//开始和结束的点
    private float[] Start_Y;
    private float[] Start_X;
    private float _ratio; //比例

    public void InlitDrawParameters() {
        // Example: a 680x300 view gives a table of 575x257, _offsetX 191.67, _offsetY about 21.4,
        // zero line at 15+128.5 = 143.5, and _ratio 257/36, about 7.14 px per dB.
        _tableWidth = getWidth() - _tableLeft - _tableRight;
        _tableHeight = getHeight() - _tableTop - _tableBottom;
        _offsetX = (_tableWidth) / 3;
        _offsetY = _tableHeight / _decCount;
        int idex = 0;
        for (int i = 20; i < 100; i = i + 10) {
            _pStepList[idex] = (float) (_offsetX * (Math.log10(i) - 1));
            idex++;
        }
        // The cast applies to _offsetX before the multiply, so in the example _pixl is 191*3 =
        // 573, two pixels short of the 575 px table width.
        _pixl = (int) _offsetX * (3);
        // A view smaller than its margins yields a negative size; the arrays stay unallocated, and
        // DrawCurveList also refuses a non-positive _pixl.
        if (_pixl < 0) return;


        _yOutList = new double[_pixl];
        _eqPointList = new Point[_pixl];
        // Fresh, empty lists; InitiPeq and InitiHlp fill them.
        EqItems = new ArrayList<Item>();
        HlpItems = new ArrayList<Item>();
        _hLpList = new HashMap<Integer, Hlp[]>();

        float tickRange = Math.abs(_maxTickGain - _minTickGain);
        float zeroFromTop = Math.abs(_maxTickGain - 0);
        float tempMax = _tableHeight * zeroFromTop / tickRange;

        float tempMin = (_tableHeight * Math.abs(_maxGain - _minGain)) / tickRange;
        float stdindex = tempMax + _tableTop;
        // tempMin is the pixel height of 30 dB, so _ratio is _tableHeight/36 pixels per dB.
        _ratio = tempMin / Math.abs(_maxGain - _minGain);

        buttonleft = (int) _tableLeft;
        float buttonRight = _tableLeft + _tableWidth;

        RCO_Y = getHeight();
        std_y = (int) (stdindex);

        FillY_out = new float[_pixl];
        FillPoints = new Point[_pixl];


        Start_X = new float[_pixl + 2];
        Start_Y = new float[_pixl + 2];
        Start_X[0] = (int) _tableLeft;
        Start_Y[0] = (int) stdindex;

        Start_X[_pixl + 1] = (int) buttonRight;
        Start_Y[_pixl + 1] = (int) stdindex;
    }

    //初始化EQ对象
    public void InitiPeq() {
        // Spreads the band buttons evenly across the full width, so the first sits at _tableLeft
        // and the last at the right edge. A single band sits at _tableLeft.
        float tempwidth = _offsetX * 3 - ((_peqCount - 1) * _eqWidth);
        float itemWidth = _peqCount > 1 ? tempwidth / (_peqCount - 1) : 0;
        Eq[] tempList = new Eq[_peqCount];
        float tickRange = Math.abs(_maxTickGain - _minTickGain);
        float zeroFromTop = Math.abs(_maxTickGain - 0);
        float tempValue = _tableHeight * zeroFromTop / tickRange;
        EqItems.clear();
        for (int i = 0; i < _peqCount; i++) {
            // Consecutive centres are itemWidth+_eqWidth = 3*_offsetX/(n-1) apart, whatever the
            // button width; with 31 bands over 573 px they are 19.1 px apart.
            float horvalue = _tableLeft + (i * itemWidth) + (i * _eqWidth);
            float tempX = (horvalue - _tableLeft);
            // u is the table width over this button's distance from the left. For band 0, tempX is
            // 0 and u is Infinity, so fre/u is 0 and fc is exactly 20 Hz. For the last band u is 1
            // and fc is 20000; the clamp below removes any overshoot from ceil.
            float u = (_offsetX * 3) / tempX;

            //Pow( 2.0,Log2(20000 / 20) / u)*20
            float fre = (float) (Math.log(20000 / 20) / Math.log(2));
            // 20000 / 20 is integer 1000, so fre = log2(1000), about 9.97, and fc =
            // 20*1000^(tempX/(3*_offsetX)): each third of the width is one decade.
            float fc = (float) (20 * Math.pow(2, (fre/ u)));
            fc = (float) Math.ceil(fc);
            if (fc > 20000)
                fc = 20000;
            // Every band starts at 0 dB, so its button sits on the zero line.
            float curentCos = _tableTop + tempValue;

            tempList[i] = new Eq();
            tempList[i].Type = CurveHead.PEQ_TYPE_PEQ;//Parametric类型
            tempList[i].Gain = 0;//增益0
            tempList[i].Q = 1;//Q值1
            tempList[i].Bypass = 0;//旁通0
            tempList[i].Fc = (int) fc;

            Item iteminfo = new Item();
            iteminfo.Type = 0;
            iteminfo.X = (int) horvalue;
            iteminfo.Y = (int) curentCos;
            iteminfo.Index = i;
            iteminfo.Name = i + "";
            iteminfo.Text = (i + 1) + "";
            if (iteminfo.Index >= _showNum)
                iteminfo.Visible = false;

            EqItems.add(iteminfo);
        }

        _mainPeqList = tempList;
    }

    /**
     * Builds _hLpCount filter groups, each with an H button on the left edge one button width
     * below the zero line and an L button on the right edge two widths below. Both filters start
     * bypassed, at 20 Hz and 20000 Hz.
     */
    public void InitiHlp() {
        if (_hLpCount == 0) return;
        float tickRange = Math.abs(_maxTickGain - _minTickGain);
        float zeroFromTop = Math.abs(_maxTickGain - 0);
        float tempMax = _tableHeight * zeroFromTop / tickRange;
        HlpItems.clear();
        float curentCos = _tableTop + tempMax;
        float buttonLeftTemp = _tableLeft - _eqWidth / 2.0f;
        float buttonRight = (int) (_tableLeft + (_offsetX * 3) - _eqWidth / 2.0f);
        for (int i = 0; i < _hLpCount; i++) {
            Item iteminfo = new Item();

            iteminfo.Type = 1;
            iteminfo.Name = i + "_H";
            iteminfo.Text = "H";
            iteminfo.X = (int) _tableLeft;
            iteminfo.Y = (int) (_eqWidth + curentCos);
            iteminfo.Index = i;
            iteminfo.BackColor = _colorList[i];
            HlpItems.add(iteminfo);

            iteminfo = new Item();
            iteminfo.Type = 2;
            iteminfo.Name = i + "_L";
            iteminfo.Text = "L";
            iteminfo.X = (int) (_tableLeft + _offsetX * 3);
            iteminfo.Y = (int) (_eqWidth * 2 + curentCos);
            iteminfo.Index = i;
            iteminfo.BackColor = _colorList[i];
            HlpItems.add(iteminfo);

            Hlp[] hLpTemp = new Hlp[2];

            hLpTemp[0] = new Hlp();
            hLpTemp[0].Type = CurveHead.HLP_TYPE_H;
            hLpTemp[0].Bypass = 1;
            hLpTemp[0].Fc = 20;
            hLpTemp[0].Slope = 0;
            hLpTemp[1] = new Hlp();
            hLpTemp[1].Type = CurveHead.HLP_TYPE_L;
            hLpTemp[1].Bypass = 1;
            hLpTemp[1].Fc = 20000;
            hLpTemp[1].Slope = 0;
            _hLpList.put(i, hLpTemp);
        }
        // Only group 0 is shown and edited. _mainHLpList is the same array stored in the map, so
        // changes through it are seen in _hLpList.
        _mainHLpList = _hLpList.get(0);
    }

    private void DrawItem(Canvas canvas, Item item) {
        // The active colour goes to the current band only while a band is selected, and to the H
        // or L button only while that type is selected.
        if (!item.Visible) return;

        if (item.Type == 0) {
            if (_seletType == 0) {
                paint.setColor((item.Index == _currEqIndex) ? _activeItemColor : _eqBtnColor);
            } else {
                paint.setColor(_eqBtnColor);
            }
        } else {
            if (_seletType == 1) {
                paint.setColor((item.Type == 1) ? _activeItemColor : _hpBtnColor);
            } else if (_seletType == 2) {
                paint.setColor((item.Type == 2) ? _activeItemColor : _hpBtnColor);
            } else {
                paint.setColor(_hpBtnColor);
            }

        }
        paint.setStyle(Paint.Style.STROKE);
        // The outline is drawn in the chosen colour, then the same circle is filled at alpha 30;
        // setColor replaces the alpha, so setAlpha has to follow it.
        canvas.drawCircle(item.X, item.Y, _eqWidth / 2 - 1, paint);

        paint.setAlpha(30); // 设置透明度
        paint.setStyle(Paint.Style.FILL); // 实心
        canvas.drawCircle(item.X, item.Y, _eqWidth / 2 - 1, paint);

        // Text size 23 stays on the shared paint; onDraw sets it back to 20.
        paint.setTextSize(23);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setAlpha(80);
        Rect rect = new Rect(); //丈量文本
        paint.getTextBounds(item.Text, 0, item.Text.length(), rect);
        // The baseline is moved down by half the text height so the label is centred vertically on
        // the button.
        canvas.drawText(item.Text, item.X, (item.Y + (rect.height() / 2)), paint); // 绘制文本
    }

    private void DrawCurveList(Canvas canvas) {

        if (_mainPeqList == null || _mainHLpList == null || _yOutList == null || _pixl <= 0)
            return;

        // Each value FilterCurve leaves in _yOutList is read back below as a dB value and scaled
        // by _ratio.
        FilterCurve.FilterCurve(_mainPeqList, _peqCount, _mainHLpList, 2, _yOutList, _pixl, 19.9f, 19830);

       Path path = new Path();
        float mintop=0;
        float maxtop=_tableHeight;
        // Drawing into a bitmap the size of the table clips the curve to the plot area; the bitmap
        // is created and recycled on every draw.
        Bitmap bitmap = Bitmap.createBitmap((int)_tableWidth,(int)_tableHeight, Bitmap.Config.ARGB_8888);
        Canvas bcanv=new Canvas(bitmap);

        paint.setAntiAlias(true);//设置抗锯齿

        // The starting point, like the points in the loop, is in bitmap coordinates, so _tableTop
        // is subtracted from std_y.
        path.moveTo(0,std_y - (float) (_ratio * _yOutList[0]) - _tableTop);
        for (int i = 0; i < _yOutList.length; i++) {
            // tx = i - 1 puts sample i one pixel left of column i, so sample 0 lies at x = -1.
            float tx = i - 1;
            // With _ratio 7.14, std_y 143.5 and top 15, a +10 dB sample gives ty = 143.5 - 71.4 -
            // 15 = 57.1.
            float ty = std_y - (float) (_ratio * _yOutList[i]) - _tableTop;

            // Points beyond the bitmap are pinned one pixel outside it, so a large boost or cut
            // runs along the hidden edge.
            if (ty > maxtop)
                ty = maxtop + 1;
            else if (ty < mintop)
                ty = mintop - 1;
            path.lineTo(tx, ty);
        }

        paint.setColor(Color.RED);
        bcanv.drawPath(path,paint);
        canvas.drawBitmap( bitmap,_tableLeft,_tableTop,paint);
        bitmap.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i("onDraw", "onDraw begin--------");
        //----------------------绘制背景--------------------------------------------------
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);//设置颜色
        paint.setTextSize(20); // DrawItem leaves 23 for the button numbers

        paint.setAlpha(95);//设置透明度
        // Draws the 11 inner gain lines; the top and bottom borders are drawn further down.
        for (int i = 1; i < _decCount; i++) {
            canvas.drawLine(_tableLeft, (_tableTop + i * _offsetY), _tableLeft + _tableWidth, (_tableTop + _offsetY * i), paint);
        }

        // Right border at 20 kHz.
        canvas.drawLine(_tableLeft + (_offsetX * 3), _tableTop, _tableLeft + (_offsetX * 3), _tableTop + _offsetY * _decCount, paint);

        // For each decade d from 0 to 2, draws lines at 20..90 times 10^d Hz; i = 0 gives 20, 200
        // and 2k Hz at the decade starts.
        for (int i = 0; i < 8; i++) {
            canvas.drawLine(_tableLeft + _pStepList[i] - _pStepList[0], _tableTop, _tableLeft + _pStepList[i] - _pStepList[0], _tableTop + _offsetY * _decCount, paint);
            canvas.drawLine((_tableLeft + (_offsetX) + _pStepList[i] - _pStepList[0]), _tableTop, (_tableLeft + (_offsetX) + _pStepList[i] - _pStepList[0]), _tableTop + _offsetY * _decCount, paint);
            canvas.drawLine((_tableLeft + _offsetX * 2 + _pStepList[i] - _pStepList[0]), _tableTop, (_tableLeft + (_offsetX * 2) + _pStepList[i] - _pStepList[0]), _tableTop + _offsetY * _decCount, paint);
        }
        for (int p = 1; p < 4; p++) {
            // _offsetX*p - _pStepList[0] is _offsetX*(p - log10 2), which gives 100 Hz, 1 kHz and
            // 10 kHz for p = 1, 2, 3.
            canvas.drawLine((_tableLeft + _offsetX * p - _pStepList[0]), _tableTop, (_tableLeft + _offsetX * p - _pStepList[0]), _tableTop + _offsetY * _decCount, paint);
        }

        canvas.drawLine(_tableLeft, _tableTop, _tableLeft + _tableWidth, _tableTop, paint);
        canvas.drawLine(_tableLeft, _tableTop + _offsetY * _decCount, _tableLeft + _tableWidth, _tableTop + _offsetY * _decCount, paint);

        // Labels every second division: value = 18 - 3*i for i = 0, 2, ..., 12 gives +18, +12, +6,
        // 0dB, -6, -12, -18.
        for (int i = 0; i <= _decCount; i = i + _tickStept) {
            int value = _maxTickGain - (_steptGain * i);
            String text = value + "";
            if (value == 0)
                text = value + "dB";
            else if (value > 0)
                text = "+" + value;
            Rect rect = new Rect(); //丈量文本
            paint.getTextBounds(text, 0, text.length(), rect);
            paint.setTextAlign(Paint.Align.LEFT);
            // Right-aligned by hand, ending half a button plus 5 px left of _tableLeft, clear of
            // the H button centred on that edge.
            canvas.drawText(text, (_tableLeft - rect.width() - _eqWidth / 2) - 5, _tableTop + (_offsetY * i) + (rect.height() / 2) - 2, paint);
        }
        //----------------------------------------------------------------------------
        //画X轴频率刻度

        Rect rect = new Rect(); //丈量文本
        // Frequency labels are centred under the grid lines, at the same positions as the loops
        // above; _offsetY*12 assumes _decCount is 12.
        paint.getTextBounds("20", 0, "20".length(), rect);
        canvas.drawText("20", (_tableLeft - rect.width() / 2), _tableTop + _offsetY * 12 + rect.height() + 5, paint);


        paint.getTextBounds("50", 0, "50".length(), rect);
        canvas.drawText("50", (_tableLeft + _pStepList[3] - _pStepList[0]) - rect.width() / 2, _tableTop + _offsetY * 12 + rect.height() + 5, paint);

        paint.getTextBounds("100", 0, "100".length(), rect);
        canvas.drawText("100", (_tableLeft + (_offsetX * 1) - _pStepList[0]) - rect.width() / 2, _tableTop + _offsetY * 12 + rect.height() + 5, paint);

        paint.getTextBounds("200", 0, "200".length(), rect);
        canvas.drawText("200", (_tableLeft + (_offsetX * 1)) - rect.width() / 2, _tableTop + _offsetY * 12 + rect.height() + 5, paint);

        paint.getTextBounds("500", 0, "500".length(), rect);
        canvas.drawText("500", (_tableLeft + (_offsetX * 1) + _pStepList[3] - _pStepList[0]) - rect.width() / 2, _tableTop + _offsetY * 12 + rect.height() + 5, paint);

        paint.getTextBounds("1k", 0, "1k".length(), rect);
        canvas.drawText("1k", (_tableLeft + (_offsetX * 2) - _pStepList[0]) - rect.width() / 2, _tableTop + _offsetY * 12 + rect.height() + 5, paint);

        paint.getTextBounds("2k", 0, "2k".length(), rect);
        canvas.drawText("2k", (_tableLeft + (_offsetX * 2)) - rect.width() / 2, _tableTop + _offsetY * 12 + rect.height() + 5, paint);

        paint.getTextBounds("5k", 0, "5k".length(), rect);
        canvas.drawText("5k", (_tableLeft + (_offsetX * 2) + _pStepList[3] - _pStepList[0]) - rect.width() / 2, _tableTop + _offsetY * 12 + 3 + rect.height() + 5, paint);

        paint.getTextBounds("10k", 0, "10k".length(), rect);
        canvas.drawText("10k", (_tableLeft + (_offsetX * 3) - _pStepList[0]) - rect.width() / 2, _tableTop + _offsetY * 12 + 3 + rect.height() + 5, paint);

        paint.getTextBounds("20kHz", 0, "20kHz".length(), rect);
        canvas.drawText("20kHz", (_tableLeft + (_offsetX * 3)) - rect.width() / 2 - 8, _tableTop + _offsetY * 12 + 3 + rect.height() + 5, paint);
        // DrawCurveList strokes the curve with this style; DrawItem sets its own styles.
        paint.setStyle(Paint.Style.STROKE);
        DrawCurveList(canvas);
        // Buttons are drawn after the curve so they stay on top, with H and L last.
        for (int i = 0; i < EqItems.size(); i++) DrawItem(canvas, EqItems.get(i));
        for (int i = 0; i < HlpItems.size(); i++) DrawItem(canvas, HlpItems.get(i));
    }

    /**
     * On ACTION_DOWN, band buttons are hit-tested first and the H/L buttons only while _selectItem
     * is still null; the first button in list order within _eqWidth/2 of the touch wins. ACTION_UP
     * clears the selection. Returning true keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                for (int i = 0; i < EqItems.size(); i++) {
                    float tempx = Math.abs(EqItems.get(i).X - currentX);
                    float tempy = Math.abs(EqItems.get(i).Y - currentY);
                    // The distance is truncated to int, so a touch 20.9 px from the centre of a 40
                    // px button still counts as a hit.
                    int tempz = (int) Math.sqrt(Math.pow(tempx, 2) + Math.pow(tempy, 2));
                    if (tempz > _eqWidth / 2) continue;
                    _selectItem = EqItems.get(i);
                    _currEqIndex = i;
                    _seletType = 0;
                    invalidate();
                    if (pressCallback != null) {
                        synchronized (pressCallback) {
                            pressCallback.onPressCallback(this, 0, i);
                        }
                    }
                    break;
                }
                if (_selectItem == null) {
                    for (int i = 0; i < HlpItems.size(); i++) {
                        float tempx = Math.abs(HlpItems.get(i).X - currentX);
                        float tempy = Math.abs(HlpItems.get(i).Y - currentY);
                        int tempz = (int) Math.sqrt(Math.pow(tempx, 2) + Math.pow(tempy, 2));
                        if (tempz > _eqWidth / 2) continue;
                        _selectItem = HlpItems.get(i);
                        // Type 1 or 2 becomes the selection type, so DrawItem highlights that
                        // button and moveItem edits the matching filter.
                        _seletType = _selectItem.Type;
                        invalidate();
                        if (pressCallback != null) {
                            synchronized (pressCallback) {
                                // i is the position in HlpItems, where H and L of group g sit at
                                // 2g and 2g+1.
                                pressCallback.onPressCallback(this, _seletType, i);
                            }
                        }
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                _selectItem = null;
                break;
        }
        return true;
    }

    /**
     * Turns a drag point into parameters for the selected button. The point is clamped
     * horizontally to the table and vertically to the ±15 dB band, and x is converted to frequency
     * with the mapping InitiPeq uses. The model and the button are updated, then the view is
     * redrawn and valueChanged is notified.
     */
    private void moveItem(float currentX, float currentY) {
        if (_selectItem == null) return;
        float fc = 0;
        float gain = 0;

        float tickRange = Math.abs(_maxTickGain - _minTickGain);
        float maxFromTop = Math.abs(_maxTickGain - _maxGain);
        float tempMin = _tableHeight * maxFromTop / tickRange; //min
        float minFromTop = Math.abs(_maxTickGain - _minGain);
        float tempMax = _tableHeight * minFromTop / tickRange; //max

        // With _tableHeight 360 and top 15: minY = 15+30 = 45 (+15 dB) and maxY = 15+330 = 345
        // (-15 dB).
        float minY = _tableTop + tempMin;   //min
        float maxY = _tableTop + tempMax;

        if (currentX < _tableLeft) currentX = _tableLeft;
        if (currentX > _tableLeft + _tableWidth)
            currentX = _tableLeft + _tableWidth;
        if (currentY < minY) currentY = minY;
        if (currentY > maxY) currentY = maxY;

        //--------------------算法------------------------------------------------
        float tempX = (currentX - _tableLeft);
        // At the left edge tempX is 0, u is Infinity and fc comes out as 20 Hz.
        float u = (_offsetX * 3) / tempX;
        //Pow( 2.0,Log2(20000 / 20) / u)*20
        float fre = (float) (Math.log(20000 / 20) / Math.log(2));
        float deg = (float) (Math.pow(2, (fre / u)));
        fc = (float) (20 * deg);  //fc
        //--------------------算法结果--------------------------------------------
        fc = (float) Math.ceil(fc);
        if (fc > 20000)
            fc = 20000;

        if (_seletType == 0) {  //EQ
            _mainPeqList[_selectItem.Index].Fc = (int) fc;

            float yInTable = (currentY - _tableTop);
            float yShare = yInTable / _tableHeight;
            float dbFromTop = 0;
            // gain = 18 - 36*yShare: yShare 0.5 gives 0 dB, and minY (yShare 1/12) gives +15 dB.
            dbFromTop = yShare * (_maxTickGain - _minTickGain);
            gain = _maxTickGain - dbFromTop;
            _mainPeqList[_selectItem.Index].Gain = gain;
            _selectItem.X = currentX;
            _selectItem.Y = currentY;
        } else if (_seletType == 1) {  //HLP
            // The high-pass may not rise above the low-pass frequency. When it would, it takes
            // that frequency and its button is placed at that frequency's x, using the inverse
            // mapping from setEq.
            if (fc > _mainHLpList[1].Fc) {
                fc = (float) _mainHLpList[1].Fc;
                _mainHLpList[0].Fc = (int) fc;
                tempX = ((float) Math.log10(fc) - 1) * _offsetX - _pStepList[0];
                _selectItem.X = _tableLeft + tempX;
            } else {
                _mainHLpList[0].Fc = (int) fc;
                _selectItem.X = currentX;
            }

        } else if (_seletType == 2) {
            // The low-pass likewise may not fall below the high-pass frequency.
            if (fc < _mainHLpList[0].Fc) {
                fc = (float) _mainHLpList[0].Fc;
                _mainHLpList[1].Fc = (int) fc;
                tempX = ((float) Math.log10(fc) - 1) * _offsetX - _pStepList[0];
                _selectItem.X = _tableLeft + tempX;
            } else {
                _mainHLpList[1].Fc = (int) fc;
                _selectItem.X = currentX;
            }

        }
        invalidate();
        if (valueChanged != null) {
            synchronized (valueChanged) {
                valueChanged.onValueChanged(this, _seletType, _selectItem.Index);
            }
        }
    }

    public void setEq(int eqIndex, byte type, float fc, float gain, float Qvalue, byte bypass) {
        // Sets band eqIndex from outside and moves its button to match; eqIndex must be below the
        // band count. Gain and fc are not clamped here, and no callback fires.
        Item item = EqItems.get(eqIndex);

        float tempy = 0;
        float tickRange = Math.abs(_maxTickGain - _minTickGain);
        float dbFromTop = Math.abs(_maxTickGain - gain);
        // Gain +6 gives dbFromTop 12 and y = _tableTop + _tableHeight/3; 0 dB lands on the zero
        // line.
        tempy = _tableTop + _tableHeight * (dbFromTop / tickRange);
        float u = (float) (Math.log(20000 / 20) / Math.log(2));
        float tempX = (float) (Math.log10(fc) - 1.0) * _offsetX - _pStepList[0];
        // This inverts the drag mapping: fc 20 gives x = _tableLeft, and fc 20000 gives (4.301 - 1
        // - 0.301)*_offsetX, the right edge.
        float tempx = ((_tableLeft + tempX));

        item.Y = tempy;
        item.X = tempx;


        _mainPeqList[eqIndex].Gain = gain;
        _mainPeqList[eqIndex].Fc = (int) fc;
        _mainPeqList[eqIndex].Type = type;
        _mainPeqList[eqIndex].Q = Qvalue;
        _mainPeqList[eqIndex].Bypass = bypass;

        invalidate();
    }

    public void setHlp(int type, float fc, byte slope, byte bypass) {
        // Type 1 selects the high-pass of group 0 and type 2 the low-pass; any other type matches
        // no button and changes nothing. Only the button's x moves, and no callback fires.
        Item item = GetHlpItem(0, type);
        if (item == null) return;
        float tempX = (float) (Math.log10(fc) - 1.0) * _offsetX - _pStepList[0];
        item.X = _tableLeft + tempX;
        if (item.Type == 1) {
            _mainHLpList[0].Fc = fc;
            _mainHLpList[0].Slope = slope;
            _mainHLpList[0].Bypass = bypass;
        } else {
            _mainHLpList[1].Fc = fc;
            _mainHLpList[1].Slope = slope;
            _mainHLpList[1].Bypass = bypass;
        }
        invalidate();
    }

    private Item GetHlpItem(int index, int type) {
        // Linear search for the button of filter group index with Type 1 (H) or 2 (L); returns
        // null when none matches.
        if (HlpItems == null) return null;
        for (int i = 0; i < HlpItems.size(); i++) {
            if (HlpItems.get(i).Index == index && HlpItems.get(i).Type == type) {
                return HlpItems.get(i);
            }
        }
        return null;
    }
}
