/*
 * A selection panel made of a title strip, a ListView of Items and a Cancel/OK row, placed with
 * absolute frames computed in setLayoutParams. When mType is 1 the Cancel/OK row is hidden.
 * ItemAdapter stores the selection as a flag on each Item. A row tap flags only the Items with a
 * matching uid and reports ItemClick, and OK reports the first flagged Item. Layout uses
 * itemHeight and gap, so setItemSizes and setLayType must run before the layout params are
 * assigned.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hti.cvscope.R;

import java.util.List;
import java.util.Locale;

import unnamed.DeviceViewUtils;
import unnamed.ViewFactory;

public class lxSelItemView extends FrameLayout implements View.OnClickListener {

    public enum Action {
        ItemClick,
        Cancel,
        Ok
    }

    public interface Listener {
        void onAction(lxSelItemView v, Item item, Action action);
    }

    /**
     * type picks the field a row shows: 0 shows tid, 1 shows fvl to one decimal, 2 shows svl.
     * Neither constructor sets type 1, so it has to be assigned on the fields directly.
     */
    public static class Item {
        public int type = 0; //0=int; 1=float; 2=string
        public int uid = 0; // uid, choose value
        public int sid = 0;
        public int tid = 0; // for int
        public float fvl = 0; // for float
        public String svl = null; // for string

        public boolean selected = false;

        /**
         * The int name goes to TextView.setText(int) in getView, so it must be a string resource
         * id.
         */
        public Item(int id, int name) {
            this.type = 0;
            this.uid = id;
            this.tid = name;
        }

        public Item(int id, String name) {
            this.type = 2;
            this.uid = id;
            this.svl = name;
        }

        public String toString() {
            return "Item{" +
                    "uid=" + uid +
                    ", sid=" + sid +
                    ", tid=" + tid +
                    ", fvl=" + fvl +
                    ", svl='" + svl + '\'' +
                    ", bSel=" + selected +
                    '}';
        }
    }

    /**
     * items must not be null, because setItems goes straight to selectByUid, which iterates the
     * list.
     */
    public static lxSelItemView create(Context context, ViewGroup parent, String title, int selectedId,
                                       List<Item> items, Listener listener) {
        lxSelItemView viewSel = new lxSelItemView(context);
        if (parent != null)
            parent.addView(viewSel);

        viewSel.listener = listener;
        viewSel.setTitle(title);
        viewSel.setItems(items, selectedId);

        return viewSel;
    }

    public Context context = null;
    public TextView titleView = null;
    public ItemAdapter adapter = null;
    public ListView listView = null;
    public TextView cancelButton = null;
    public TextView okButton = null;
    public Listener listener = null;
    /**
     * Read only by setLayType and setLayoutParams; changing it does not re-run the layout.
     */
    public int mType=0;// 0: with cancel/ok buttons, 1: list only
    public int vbgColor=0xFF5C5C5C;
    /**
     * Zero means the next layout derives it as 12% of the height and keeps that value.
     */
    public float itemHeight = 0;
    public int gap = 0;

    public lxSelItemView(Context context) {
        super(context);
        init(context);
    }

    public lxSelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxSelItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        this.titleView = ViewFactory.createTextView(context, this, null, Color.WHITE, 0, null);
        this.adapter = new ItemAdapter(context, null);
        this.listView = new ListView(context);
        this.addView(this.listView);
        this.listView.setAdapter(this.adapter);
        this.listView.setDividerHeight(0);
        // The selection is updated before the listener runs, so getSelectedItem inside the
        // callback returns the tapped item. The panel stays shown.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = (Item) parent.getAdapter().getItem(position);
                lxSelItemView.this.adapter.selectByUid(item.uid);
                if (lxSelItemView.this.listener != null)
                    lxSelItemView.this.listener.onAction(lxSelItemView.this, item, Action.ItemClick);
            }
        });
        this.cancelButton = ViewFactory.createButton(context, this, context.getString(R.string.promitview_cancel), Color.WHITE, 0x80FFFFFF, 0, this);
        this.okButton = ViewFactory.createButton(context, this, context.getString(R.string.promitview_determine), Color.WHITE, 0x80FFFFFF, 0, this);
        this.okButton.setTag(null);
    }

    /**
     * gap is truncated to whole pixels. itemHeight also sets the corner size used by setVbgColor.
     */
    public void setItemSizes(float itemHeight, float gap) {
        this.itemHeight = itemHeight;
        this.gap = (int) gap;
    }

    public void setItems(List<Item> items, int selectedId) {
        this.adapter.setItems(items, selectedId);
    }

    public void setSelItem(int selectedId) {
        this.adapter.selectByUid(selectedId);
    }

    public void setTitle(CharSequence title) {
        this.titleView.setText(title);
    }

    /**
     * The corner argument is itemHeight*0.2, which is 0 if this runs before any layout has set
     * itemHeight.
     */
    public void setVbgColor(int color){
        vbgColor=color;
        DeviceViewUtils.setRoundedBackground(vbgColor, 0, 0, itemHeight * 0.2f, titleView);
        DeviceViewUtils.setRoundedBackground(vbgColor, 0, 0, itemHeight * 0.2f, listView);
        DeviceViewUtils.setRoundedBackground(vbgColor, 0, 0, itemHeight * 0.2f, cancelButton);
        DeviceViewUtils.setRoundedBackground(vbgColor, 0, 0, itemHeight * 0.2f, okButton);
    }

    /**
     * Cancel always passes a null item. OK passes the flagged item, which is null when no uid
     * matched. Neither action hides the panel.
     */
    @Override
    public void onClick(View v) {
        if (v == this.cancelButton) {
            if (this.listener != null) {
                this.listener.onAction(this, null, Action.Cancel);
            }
        } else if (v == this.okButton) {
            Item item = this.adapter.getSelectedItem();
            if (this.listener != null) {
                this.listener.onAction(this, item, Action.Ok);
            }
        }
    }
    /**
     * Values other than 0 or 1 leave both buttons as they are.
     */
    public void setLayType(int mType){
        this.mType=mType;
        if (this.mType==0) {
            this.cancelButton.setVisibility(VISIBLE);
            this.okButton.setVisibility(VISIBLE);
        } else if(this.mType==1){
            this.cancelButton.setVisibility(GONE);
            this.okButton.setVisibility(GONE);
        }
    }
    /**
     * Example: width 600, height 1000, itemHeight 0, gap 10, mType 0. itemHeight becomes 120,
     * th=130 and lh=740. y2=120+10+740+10=880, so the buttons fill y 880 to 1000, each 295 wide,
     * with OK at x=305. With mType 1, lh is 870 instead.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        int width = params.width;
        int height = params.height;
        // MATCH_PARENT and WRAP_CONTENT are negative and skip layout; a zero size still goes
        // through.
        if (width < 0 || height < 0)
            return;

        float vw = width;
        float vh = height;
        // Only set the first time, so later size changes keep this height unless setItemSizes is
        // called.
        if (this.itemHeight == 0)
            this.itemHeight = vh * 0.12f;

        float th = itemHeight + gap;
        float lh = vh - (th) * 2;
        if(mType==1) {
            lh = vh - (th );
        }
        float bw = (vw - gap) * 0.5f;
        this.adapter.setItemHeight(itemHeight);
        ViewFactory.setViewFrame(0, 0, vw, itemHeight, this.titleView);
        ViewFactory.setViewFrame(0, itemHeight + gap, vw, lh, this.listView);

        float y2 = itemHeight + gap + lh;
        if(mType==0)
            y2+= gap;

        ViewFactory.setViewFrame(0, y2, bw, itemHeight, this.cancelButton);
        ViewFactory.setViewFrame(bw + gap, y2, bw, itemHeight, this.okButton);

        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.33f);
        this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.33f);
        this.okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.33f);
        this.titleView.setPadding(gap, 0, gap, 0);

        setVbgColor(vbgColor);
    }

    public static class ItemAdapter extends BaseAdapter {

        public Context context = null;
        public LayoutInflater inflater = null;
        public List<Item> items = null;
        public Item selectedItem = null;
        public int itemHeight = 60;

        public ItemAdapter(Context context, List<Item> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        /**
         * Returns the first flagged Item, or null when none is flagged. items must not be null
         * here.
         */
        public Item getSelectedItem() {
            for (Item item : this.items) {
                if (item.selected)
                    return item;
            }
            return null;
        }

        public void setItemHeight(float h) {
            this.itemHeight = (int) h;
            notifyDataSetChanged();
        }

        public void setItems(List<Item> items, int selectedId) {
            this.items = items;
            selectByUid(selectedId);
        }

        /**
         * Every Item with that uid is flagged, so duplicate uids give several highlighted rows.
         */
        public void selectByUid(int uid) {
            for (Item item : this.items) {
                item.selected = (item.uid == uid);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return (this.items == null || position < 0 || position >= this.items.size()) ? null : this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row has id 0, so item clicks look up the Item by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                FrameLayout layout = new FrameLayout(this.context);
                vh = new ViewHolder();
                vh.textView = ViewFactory.createTextView(this.context, layout, null, Color.WHITE, 0, null);
                vh.divider = ViewFactory.createColorView(this.context, layout, 0x80999999);

                float vw = parent.getWidth();
                float vh_h = this.itemHeight;
                // integer division of the item height
                float x0 = this.itemHeight / 3;
                // With itemHeight 100, x0 is 33, so the 1 px divider at the top of the row is
                // inset 33 px on each side.
                float w0 = vw - x0 * 2;
                float fx0 = 0;
                float fy0 = 0;
                float fw0 = vw;
                float fh0 = vh_h;
                float lx0 = x0;
                float ly0 = 0;
                float lw0 = w0;
                float lh0 = 1;

                ViewFactory.setViewSize(fw0, fh0, layout);
                ViewFactory.setViewFrame(fx0, fy0, fw0, fh0, vh.textView);
                ViewFactory.setViewFrame(lx0, ly0, lw0, lh0, vh.divider);
                vh.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.itemHeight * 0.30f);
                layout.setTag(vh);
                convertView = layout;
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            Object obj = getItem(position);
            // An out-of-range position yields null and leaves the recycled row's old text and
            // colour.
            if (obj instanceof Item) {
                Item item = (Item) obj;
                switch (item.type) {
                    case 0:
                        // tid goes to setText(int), which treats it as a string resource id.
                        vh.textView.setText(item.tid);
                        break;
                    case 1:
                        vh.textView.setText(String.format(Locale.ENGLISH, "%.1f", item.fvl));
                        break;
                    case 2:
                        vh.textView.setText(item.svl);
                        break;
                }
                // The selected row shows orange text and every other row shows white.
                vh.textView.setTextColor(item.selected ? 0xFFEA7704 : Color.WHITE);
            }
            // The first row has no divider, so the lines only separate rows.
            vh.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            return convertView;
        }

        public static class ViewHolder {
            public TextView textView;
            public View divider;
        }
    }
}
