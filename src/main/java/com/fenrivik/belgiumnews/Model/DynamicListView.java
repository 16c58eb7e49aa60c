package com.fenrivik.belgiumnews.Model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fenrivik.belgiumnews.database.DatabaseHelper;

import java.util.Collections;
import java.util.List;

/**
 * A ListView whose rows are dragged to a new place after a long press. A picture of the row
 * follows the finger, and the row trades places with each row it is moved over; near the top or
 * bottom edge the list scrolls. On release every row's index is stored as its position. The
 * adapter must show the list given to setSiteList. This class stores Site rows;
 * SiteItemDynamicListView stores SiteItem rows.
 */
public class DynamicListView<T> extends ListView {
    private List<T> itemList;
    DatabaseHelper databaseHelper;
    private int dragPosition = INVALID_POSITION;
    private BitmapDrawable hoverCell;
    private int touchOffsetY;
    private int lastY;

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startDrag(view, position);
                return true;
            }
        });
    }

    public void setSiteList(List<T> itemList, DatabaseHelper databaseHelper) {
        this.itemList = itemList;
        this.databaseHelper = databaseHelper;
    }

    private void startDrag(View view, int position) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        hoverCell = new BitmapDrawable(getResources(), bitmap);
        hoverCell.setBounds(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        touchOffsetY = lastY - view.getTop();
        dragPosition = position;
        view.setVisibility(INVISIBLE);
        // A pager around the list must not take the drag for a page swipe.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = y;
                if (hoverCell != null) {
                    Rect bounds = hoverCell.getBounds();
                    hoverCell.setBounds(bounds.left, y - touchOffsetY, bounds.right, y - touchOffsetY + bounds.height());
                    int target = pointToPosition(bounds.centerX(), y);
                    if (target != INVALID_POSITION && target != dragPosition) {
                        Collections.swap(itemList, dragPosition, target);
                        dragPosition = target;
                        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                    }
                    if (y < getHeight() / 8) {
                        smoothScrollBy(-bounds.height() / 2, 0);
                    } else if (y > getHeight() * 7 / 8) {
                        smoothScrollBy(bounds.height() / 2, 0);
                    }
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (hoverCell != null) {
                    hoverCell = null;
                    dragPosition = INVALID_POSITION;
                    for (int i = 0; i < itemList.size(); i++) {
                        storePosition(itemList.get(i), i);
                    }
                    ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Rows are rebound as the items trade places, so the hidden row is chosen again on every
     * layout.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getFirstVisiblePosition() + i == dragPosition ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverCell != null) {
            hoverCell.draw(canvas);
        }
    }

    void storePosition(T item, int position) {
        Site site = (Site) item;
        site.SetPosition(position);
        databaseHelper.UpdateSite(site);
    }
}
