/*
 * Builds a month calendar widget: it inflates a layout holding a ViewPager whose pages come from a
 * MonthPagerAdapter, and it picks a legend image for the bottom from the selected pill type. The
 * public setters, the getter and the observer registration all forward to that adapter, so callers
 * steer the shown month, the current day and date-pick callbacks through this view.
 */
package com.bravavel.pildoras.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldevan.urufarma.R;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.PillType;

import java.util.Calendar;

@SuppressLint("NewApi")
public class CalendarView extends LinearLayout{


    private ViewPager pager;
    private MonthPagerAdapter adapter;

    private ImageView bottomImage;

    public CalendarView(Context context){
        // Passes null attributes so both constructors share one setup path.
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.calendar_view, this, true);
        pager = (ViewPager) findViewById(R.id.calendar_view_pager);
        // The adapter gets the pager as well as the inflater, and is kept in a field so the
        // setters below can reach it directly.
        adapter = new MonthPagerAdapter(inflater, pager);
        pager.setAdapter(adapter);
        // The pager opens on the current month's page, not page 0.
        pager.setCurrentItem(MonthPagerAdapter.MONTH_PAGE);


        bottomImage = (ImageView) findViewById(R.id.monthBack);
        AppData data = AppData.getInstance();
        // The pill type is used without a null check, so one must already be selected in AppData
        // before this view is built.
        PillType pill = data.getSelectedPillType();
        // setBackground exists only from Jelly Bean on, so older devices take the
        // setBackgroundDrawable branch; the class-level NewApi suppression relies on this check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Only counts of exactly 21 and 7 choose the second legend image; any other pair gets
            // the default one.
            if( pill.getEffectivePillCount() == 21 && pill.getNewBoxCount() == 7 )
                bottomImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.referencias_calendario2));
            else
                bottomImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.referencias_calendario));

        }else{
            if( pill.getEffectivePillCount() == 21 && pill.getNewBoxCount() == 7 )
                bottomImage.setBackground(context.getResources().getDrawable(R.drawable.referencias_calendario2));
            else
                bottomImage.setBackground(context.getResources().getDrawable(R.drawable.referencias_calendario));
        }

    }

    /**
     * Register an observer for this {@link CalendarView}
     * @param observer The observer to register for this {@link CalendarView}
     */
    public final void registerCalendarDatePickObserver(CalendarDatePick observer){
        ((MonthPagerAdapter) pager.getAdapter()).setPickObserver(observer);
    }
    public final void setCurrentDay(Calendar currentDate){
        adapter.setCurrentDay(currentDate);
    }
    public final void setMonth(Calendar month){
        adapter.setMonth(month);
    }
    public final Calendar getMonth(){
        return adapter.getMonth();
    }

    @Override
    protected void onDraw(Canvas canvas) {

            super.onDraw(canvas);
            // The drawing cache is switched on after each draw.
            setDrawingCacheEnabled(true);
    }
}
