/*
 * Binds a list of house types to rows showing a picture, name, sale status, room layout and area.
 * getView inflates a row only for new views, caches the child views in a ViewHolder tag, and then
 * fills them through setInfo. initListener receives the holder but sets no listeners. The picture
 * is decoded from a local file named after the last segment of imageBuildingId, and only if that
 * file exists.
 */
package com.telreza.listadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.homelink.kxd.R;

import java.io.File;
import java.util.List;

public class HouseTypeAdapter implements ListAdapter {

    private Context ctx;
    private List<HouseTypeEntity> coll;

    public HouseTypeAdapter(Context context, List<HouseTypeEntity> list) {
        ctx = context;
        coll = list;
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
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HouseTypeEntity entity = coll.get(position);
        // Only entries preset to R.layout.list_item_housetype, as the HouseTypeEntity constructor
        // does, are bound; others return convertView unchanged.
        int layoutID = entity.layoutID;

        View filmView = convertView;
        if (layoutID == R.layout.list_item_housetype) {
            ViewHolder holder;
            if (filmView == null) {
                LinearLayout linearLayout = new LinearLayout(ctx);
                // Inflating into a new LinearLayout with attachToRoot set to true returns that
                // wrapper, which then holds the holder tag.
                filmView = ((LayoutInflater) ctx.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutID,
                        linearLayout, true);
                holder = new ViewHolder();
                initView(entity, filmView, holder);
                filmView.setTag(holder);
            } else {
                holder = (ViewHolder) filmView.getTag();
            }

            setInfo(entity, holder);
            initListener(holder); // 初始化监听器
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

    class ViewHolder {
        ImageView buildingImageView; //楼盘图片
        TextView houseNameTextView; //楼盘名称
        TextView stautsView; //在售或待售
        TextView huxingTextView; // 户型
        TextView areaTextView; // 面积
    }

    private void initView(final HouseTypeEntity entity, View inConvertView,
                          ViewHolder holder) {

        // Fonts are changed once per inflated view, since initView runs only for new views, not
        // recycled ones.
        FontManager.changeFonts(inConvertView, ctx);

        holder.buildingImageView = (ImageView) inConvertView
                .findViewById(R.id.imageView1);//楼盘图片
        holder.houseNameTextView = (TextView) inConvertView
                .findViewById(R.id.tv_house); //楼盘名称
        holder.stautsView = (TextView) inConvertView
                .findViewById(R.id.tv_status); //在售或待售
        holder.huxingTextView = (TextView) inConvertView
                .findViewById(R.id.tv_huxing); // 户型
        holder.areaTextView = (TextView) inConvertView
                .findViewById(R.id.tv_area); // 面积
    }

    /**
     * The status colour comes from the first matching substring, checked in the order 在售 green, 售完
     * black, 待售 orange; for example, "在售/待售" turns green. A null status hides the view.
     */
    private void setInfo(final HouseTypeEntity entity, ViewHolder holder) {
        holder.houseNameTextView.setText(entity.name);

        // setText(null) shows empty text, and the null check below then hides the view.
        holder.stautsView.setText(entity.status);

        if(entity.status == null){
            holder.stautsView.setVisibility(View.INVISIBLE);
        }else if(entity.status.contains("在售")){
            holder.stautsView.setTextColor(ctx.getResources().getColor(R.color.green));
        }else if(entity.status.contains("售完")){
            holder.stautsView.setTextColor(ctx.getResources().getColor(R.color.black));
        }
        else if(entity.status.contains("待售")){
            holder.stautsView.setTextColor(ctx.getResources().getColor(R.color.orange));
        }
        holder.huxingTextView.setText(entity.roomCont);

        // The area is shown with a unit suffix; for example, "89" becomes "89平米".
        holder.areaTextView.setText(entity.area + "平米");

        // 楼盘图片路径
        if (entity.imageBuildingId != null) {
            // Only the last path segment is used; for example, "a/b/pic.png" maps to
            // F.BUILDING_PIC_PATH + "pic.png".
            String[] splStrings = entity.imageBuildingId.split("/");
            if (splStrings.length > 0) {
                String fileNameString = splStrings[splStrings.length - 1];
                try {
                    String fileFullPath = F.BUILDING_PIC_PATH + fileNameString;
                    // Checking that the file exists first skips the decode for files that were
                    // never stored locally.
                    if (new File(fileFullPath).exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Quarter width and quarter height, so an 800x600 picture decodes to
                        // 200x150, one sixteenth of the pixels.
                        options.inSampleSize = 4;
                        // 这个isShareable 是针对bitmap被GC如何处理
                        options.inPurgeable = true;
                        Bitmap bit = BitmapFactory.decodeFile(fileFullPath, options);
                        if (bit != null) {
                            holder.buildingImageView.setImageBitmap(bit);
                        }
                    }
                } catch (OutOfMemoryError err) {
                    String logStr = "加载内存出错" + "OutOfMemoryError:"
                            + err.toString();
                    // OutOfMemoryError needs its own catch; its message goes to L.e, and binding
                    // then ends normally.
                    L.e(logStr);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initListener(ViewHolder holder) {

    }

}
