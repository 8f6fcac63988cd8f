/*
 * Binds a list of building entries to list rows, each showing sales dates, floor and household
 * counts, a plot ratio, a locally stored plan image and a nested list of room types. getView
 * inflates a row only when no view is recycled and caches its child views in a ViewHolder stored
 * as the row's tag. On every call it then runs setInfo to fill the views and initListener to wire
 * clicks. Clicks expand or collapse the detail area, toggle the plan image, or start
 * SaleControlActivity, HouseTypeDetailActivity or Img_FullScreenActivity, passing along the
 * building entity and property type given to the constructor.
 */
package com.telreza.listadapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.common.util.F;
import com.telreza.common.util.L;
import com.telreza.common.util.VerificationUtil;
import com.telreza.fxb.HouseTypeDetailActivity;
import com.telreza.fxb.SaleControlActivity;
import com.homelink.kxd.R;
import com.photolist.ui.Img_FullScreenActivity;

import java.util.ArrayList;

public class HouseInfoAdapter implements ListAdapter {

    /**
     * Used to inflate rows, read colours and drawables, and start every activity launched from a
     * row.
     */
    private Context ctx;
    /**
     * The caller's list reference itself is kept, so positions map straight onto its indexes.
     */
    private ArrayList<HouseInfoEntity> coll;

    /**
     * Both values are only forwarded, unchanged, in the extras of the sale-control and
     * house-type-detail intents.
     */
    BuildingEntity mBuildingEntity;
    String mPropertyType;

    public HouseInfoAdapter(Context context, ArrayList<HouseInfoEntity> list, BuildingEntity buildingEntity, String propertyType) {
        ctx = context;
        coll = list;

        mBuildingEntity = buildingEntity;
        mPropertyType = propertyType;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        return coll.size();
    }

    @Override
    public Object getItem(int position) {
        return coll.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply the positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HouseInfoEntity entity = coll.get(position);
        // The entry decides its own row layout; HouseInfoEntity presets this to
        // R.layout.list_item_houseinfo in its constructor.
        int layoutID = entity.layoutID;

        View filmView = convertView;
        // Only entries with the houseinfo layout are bound; any other id returns convertView as it
        // was passed in.
        if (layoutID == R.layout.list_item_houseinfo) {
            ViewHolder holder;
            if (filmView == null) {
                LinearLayout linearLayout = new LinearLayout(ctx);
                // With attachToRoot set to true, inflate returns the root. So filmView is the new
                // LinearLayout wrapping the inflated row, and that wrapper carries the holder tag.
                filmView = ((LayoutInflater) ctx.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutID,
                        linearLayout, true);
                holder = new ViewHolder();
                // Lookups by id happen only here, for fresh views; a recycled view reuses the
                // holder found in its tag.
                initView(entity, filmView, holder);
                filmView.setTag(holder);
            } else {
                holder = (ViewHolder) filmView.getTag();
            }

            setInfo(entity, holder);
            // Listeners are set on every bind, replacing the previous ones. This way their
            // closures capture the entity now shown rather than the one the view was first created
            // for.
            initListener(filmView, entity, holder); // 初始化监听器
        }
        return filmView;
    }

    @Override
    public int getViewTypeCount() {
        return coll.size();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver arg0) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver arg0) {

    }

    /**
     * Caches the child views of one row so that rebinding skips findViewById. It is filled once by
     * initView and read by setInfo and initListener.
     */
    class ViewHolder {
        TextView houseNameTextView;
        ImageView expandImageView; // 展开的图标
        Button saleControlButton; // 我要管销按钮
        TextView timeKaipanTextView;
        TextView timeRuzhuTextView;
        TextView floorCountTextView;
        TextView houseCountTextView;
        TextView ratioTextView;
        ImageView planImageView;
        TextView showPlanTextView;
        TextView huxingTextView;
        TextView priceTextView;

        ListView huxingListView;
        View fyxkView; // 房源勘测
    }

    private void initView(final HouseInfoEntity entity, View inConvertView,
                          ViewHolder holder) {

        holder.houseNameTextView = (TextView) inConvertView
                .findViewById(R.id.tv_title);
        holder.expandImageView = (ImageView) inConvertView
                .findViewById(R.id.img_title);
        holder.saleControlButton = (Button) inConvertView
                .findViewById(R.id.btn_sale_control);
        holder.timeKaipanTextView = (TextView) inConvertView
                .findViewById(R.id.tv_time_kaipan);
        holder.timeRuzhuTextView = (TextView) inConvertView
                .findViewById(R.id.tv_time_ruzhu);
        holder.floorCountTextView = (TextView) inConvertView
                .findViewById(R.id.tv_floor);
        holder.houseCountTextView = (TextView) inConvertView
                .findViewById(R.id.tv_house_number);
        holder.ratioTextView = (TextView) inConvertView
                .findViewById(R.id.tv_ratio);
        holder.planImageView = (ImageView) inConvertView
                .findViewById(R.id.imag_plan);
        holder.showPlanTextView = (TextView) inConvertView
                .findViewById(R.id.tv_show_plan);
        holder.huxingTextView = (TextView) inConvertView
                .findViewById(R.id.tv_huxing); // 户型
        holder.priceTextView = (TextView) inConvertView
                .findViewById(R.id.tv_price); // 价格

        holder.huxingListView = (ListView) inConvertView
                .findViewById(R.id.listview); // 户型列表
        // Clicks on this area toggle the same detail section as the title and the arrow.
        holder.fyxkView = (View) inConvertView.findViewById(R.id.layout_fyxk); // 房源勘测
    }

    /**
     * Fills the cached views from one entry: texts first, then the plan bitmap, then the nested
     * room list and the sale-control button state.
     */
    private void setInfo(final HouseInfoEntity entity, ViewHolder holder) {


        if (entity != null) {
            holder.houseNameTextView.setText(entity.houseName);
            holder.timeKaipanTextView.setText(entity.time_kaipan);
            holder.timeRuzhuTextView.setText(entity.time_ruzhu);
            // Counts get a unit suffix; for example, floor_count 18 shows "18层" and house_count
            // 120 shows "120户".
            holder.floorCountTextView.setText(entity.floor_count + "层");
            holder.houseCountTextView.setText(entity.house_count + "户");
            holder.ratioTextView.setText(entity.ratio);
            if (entity.img_plan != null && !entity.img_plan.isEmpty()) {
                try {
                    // Only the last path segment of the link is used. For example,
                    // "x/y/plan01.jpg" is read from F.BUILDING_PIC_PATH + "plan01.jpg".
                    String[] splitsStrs = entity.img_plan.split("/");
                    if (splitsStrs.length > 0) {
                        String fileName = splitsStrs[splitsStrs.length - 1];

                        String fileFullPath = F.BUILDING_PIC_PATH
                                + fileName;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decoding at half width and half height uses a quarter of the pixels; for
                        // example, a 1200x800 file becomes 600x400.
                        options.inSampleSize = 2;
                        // 这个isShareable 是针对bitmap被GC如何处理
                        options.inPurgeable = true;
                        Bitmap bit = BitmapFactory.decodeFile(fileFullPath,
                                options);
                        // decodeFile returns null when the file is missing or cannot be decoded,
                        // and the image view is then left as it was.
                        if (bit != null) {
                            holder.planImageView.setImageBitmap(bit);
                        }
                    }
                } catch (OutOfMemoryError err) {
                    String logStr = "加载内存出错" + "OutOfMemoryError:"
                            + err.toString();
                    // OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
                    // The message is handed to L.e, and the row still binds its text.
                    L.e(logStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Without a plan link, the "show plan" text is greyed out and made unclickable,
                // and initListener also skips its click handler.
                holder.showPlanTextView.setClickable(false);
                holder.showPlanTextView.setTextColor(ctx.getResources().getColor(R.color.grey));
            }

            // 设置房型
            if (entity.roomList != null) {
                String houseStr = "";

                for (int i = 0; i < entity.roomList.size(); i++) {
                    Room room = entity.roomList.get(i);
                    if (room != null) {
                        houseStr = room.name + " - " + room.cont + "\t\t余"
                                + room.sales + "套";
                        if (room.price != null && room.price != "null"
                                && room.price != "0") {
                            room.price.length();
                        }
                    }

                    TextView textView = new TextView(ctx);
                    textView.setText(houseStr);
                }
            }

            // The room summary text is always cleared; room types appear only through the nested
            // list below.
            holder.huxingTextView.setText("");
            if (entity.roomList != null && entity.roomList.size() > 0) {
                HouseInfoSubAdapter subAdapter = new HouseInfoSubAdapter(ctx,
                        entity.roomList);
                holder.huxingListView.setAdapter(subAdapter);
                // A ListView nested inside a list row does not size itself to its content. Its
                // height is therefore set from the measured children right after the adapter is
                // attached.
                setListViewHeightBasedOnChildren(holder.huxingListView);
            }

            // If hasDetail is empty, as judged by VerificationUtil, or equals "0", the
            // sale-control button is hidden with INVISIBLE, which keeps its space in the layout.
            if (VerificationUtil.verificationIsEmptyStr(entity.hasDetail) || entity.hasDetail.equals("0"))
                holder.saleControlButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Wires all click handlers of one row. convertView is the inflated wrapper, and it is searched
     * at click time for the collapsible sections lv and lv1 to lv4, which the holder does not
     * cache.
     */
    private void initListener(final View convertView, final HouseInfoEntity entity, final ViewHolder holder) {

        holder.houseNameTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggle: a visible lv collapses and shows a down arrow; in any other state (GONE
                // or INVISIBLE) it expands and shows an up arrow.
                View ll = convertView.findViewById(R.id.lv);

                if (ll.getVisibility() == View.VISIBLE) {
                    holder.expandImageView.setImageDrawable(ctx.getResources()
                            .getDrawable(R.drawable.arrow_down));
                    ll.setVisibility(View.GONE);
                } else {
                    holder.expandImageView.setImageDrawable(ctx.getResources()
                            .getDrawable(R.drawable.arrow_up));
                    ll.setVisibility(View.VISIBLE);
                }

            }

        });

        holder.expandImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle as on the title, so the title and the arrow act on the section in
                // the same way.
                View ll = convertView.findViewById(R.id.lv);

                if (ll.getVisibility() == View.VISIBLE) {
                    holder.expandImageView.setImageDrawable(ctx.getResources()
                            .getDrawable(R.drawable.arrow_down));
                    ll.setVisibility(View.GONE);
                } else {
                    holder.expandImageView.setImageDrawable(ctx.getResources()
                            .getDrawable(R.drawable.arrow_up));
                    ll.setVisibility(View.VISIBLE);
                }

            }
        });

        // 房源勘测(不是“我要管销”按钮)
        holder.fyxkView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A third identical toggle, so tapping this area has the same effect as tapping
                // the title or the arrow.
                View ll = convertView.findViewById(R.id.lv);

                if (ll.getVisibility() == View.VISIBLE) {
                    holder.expandImageView.setImageDrawable(ctx.getResources()
                            .getDrawable(R.drawable.arrow_down));
                    ll.setVisibility(View.GONE);
                } else {
                    holder.expandImageView.setImageDrawable(ctx.getResources()
                            .getDrawable(R.drawable.arrow_up));
                    ll.setVisibility(View.VISIBLE);
                }
            }
        });

        // 我要管销
        holder.saleControlButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent saleControlIntent = new Intent(ctx,
                        SaleControlActivity.class);
                // The building id goes under the key "houseId", alongside the building's display
                // name.
                saleControlIntent.putExtra("houseId", entity.buildId);
                saleControlIntent.putExtra("houseName", entity.houseName);

                Bundle bundle = new Bundle();
                // The constructor's building entity and property type travel in a separate Bundle
                // that is merged into the intent's extras.
                bundle.putSerializable("BuildingEntity", mBuildingEntity);
                bundle.putString("propertyType", mPropertyType);
                saleControlIntent.putExtras(bundle);

                ctx.startActivity(saleControlIntent);
            }
        });

        // 查看户型图
        if (entity.img_plan != null && !entity.img_plan.isEmpty()){//链接存在
            // Registered only when a plan link exists, which matches the greyed, unclickable state
            // that setInfo gives the text otherwise.
            holder.showPlanTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Showing the plan image hides sections lv1 to lv4, and hiding it shows them
                    // again, so the image and those sections swap places.
                    if (holder.planImageView.getVisibility() == View.GONE) { // 显示
                        holder.planImageView.setVisibility(View.VISIBLE);

                        convertView.findViewById(R.id.lv1).setVisibility(View.GONE);
                        convertView.findViewById(R.id.lv2).setVisibility(
                                View.GONE);
                        convertView.findViewById(R.id.lv3).setVisibility(
                                View.GONE);
                        convertView.findViewById(R.id.lv4).setVisibility(
                                View.GONE);

                    } else {
                        holder.planImageView.setVisibility(View.GONE);
                        convertView.findViewById(R.id.lv1).setVisibility(
                                View.VISIBLE);
                        convertView.findViewById(R.id.lv2).setVisibility(
                                View.VISIBLE);
                        convertView.findViewById(R.id.lv3).setVisibility(
                                View.VISIBLE);
                        convertView.findViewById(R.id.lv4).setVisibility(
                                View.VISIBLE);
                    }

                }
            });
        }

        holder.huxingListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        Intent intentHouseTypeDetail = new Intent(ctx,
                                HouseTypeDetailActivity.class);

                        Bundle bundle = new Bundle();

                        HouseTypeEntity houseTypeEntity = new HouseTypeEntity();
                        // The clicked position indexes straight into the entry's roomList, which
                        // is the same list that backs the nested adapter. Only roomId is filled in
                        // the HouseTypeEntity sent on.
                        houseTypeEntity.roomId = entity.roomList.get(arg2).roomid;

                        bundle.putSerializable("HouseTypeEntity",
                                houseTypeEntity);
                        bundle.putSerializable("BuildingEntity",
                                mBuildingEntity);
                        bundle.putString("propertyType", mPropertyType);

                        intentHouseTypeDetail.putExtras(bundle);
                        ctx.startActivity(intentHouseTypeDetail);
                    }
                });


        // 全屏显示户型图
        holder.planImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the same local file path as setInfo, from the last segment of img_plan,
                // and passes it along with a fixed "fromActivity" value.
                String[] splitsStrs = entity.img_plan.split("/");
                if (splitsStrs.length > 0) {
                    String fileName = splitsStrs[splitsStrs.length - 1];
                    String fileFullPath = F.BUILDING_PIC_PATH + fileName;
                    Intent intent = new Intent(ctx, Img_FullScreenActivity.class);
                    intent.putExtra("imgPath", fileFullPath);
                    intent.putExtra("fromActivity", "HouseInfoActivity");
                    ctx.startActivity(intent);
                }
            }
        });
    }

    /**
     * ListView的嵌套
     *
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        HouseInfoSubAdapter listAdapter = (HouseInfoSubAdapter) listView
                .getAdapter();

        // There is nothing to size until an adapter is set. The cast above also requires the
        // adapter to be a HouseInfoSubAdapter.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;

        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目

            // Each row is built fresh with no recycled view and measured with measure(0, 0),
            // meaning unspecified width and height, which gives its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        // The height is the sum of the rows plus the dividers between them. For example, 3 rows of
        // 60px with a 2px divider give 180 + 2*2 = 184px.
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // Setting the params again triggers a new layout pass with the fixed height.
        listView.setLayoutParams(params);
    }

}
