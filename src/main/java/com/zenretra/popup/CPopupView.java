/*
 * Shows full-screen, focusable popup windows at the top of the given anchor view, each inflated
 * from its own layout. One has a single button that only dismisses it; the other shows a room
 * layout's name, area, orientation and price, and can open HouseTypeDetailActivity with that
 * layout's id, the building entity and the property type before closing itself.
 */
package com.zenretra.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telreza.fxb.HouseTypeDetailActivity;
import com.telreza.listadapter.BuildingEntity;
import com.telreza.listadapter.HouseDetailEntity;
import com.telreza.listadapter.HouseTypeEntity;
import com.homelink.kxd.R;

public class CPopupView {

    /**
     * 提示禁止登陆弹出框
     */
    static public void showForbidDlg(View view, Activity mActivity) {

        // 取得自定义View
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the layout's own root size attributes are not applied; the window size
        // comes from the MATCH_PARENT values passed to PopupWindow.
        View dialogView = inflater.inflate(R.layout.ywjl_authrity_v2, null , false);
        // 创建一个PopuWidow对象
        final PopupWindow pw = new PopupWindow(dialogView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setFocusable(true);// 确保子控件获取到触摸点击等事件
        pw.setBackgroundDrawable(new BitmapDrawable());// 解决点击窗口之外部分PopuWindow不消失问题

        // The only wired control; its click dismisses the window and does nothing else.
        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_auth_know);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消
                pw.dismiss();
            }
        });

        // PopupWindow在顶部水平居中显示
        pw.showAtLocation( view , Gravity.TOP | Gravity.CENTER_HORIZONTAL , 0 , 0);
    }

    /**
     * 去户型详情弹出窗
     */
    static public void showToHouseTypeDetailDlg(View view, final Context context, final HouseDetailEntity houseDetailEntity,
                                                final BuildingEntity mBuildingEntity, final String mPropertyType) {
        // 取得自定义View
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.pop_to_housetype_detail, null , false);
        // 创建一个PopuWidow对象
        final PopupWindow pw = new PopupWindow(dialogView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setFocusable(true);// 确保子控件获取到触摸点击等事件
        pw.setBackgroundDrawable(new BitmapDrawable());// 解决点击窗口之外部分PopuWindow不消失问题

        // These ids must exist in pop_to_housetype_detail, or findViewById returns null and
        // setText below throws.
        TextView tvHuxing = (TextView) dialogView.findViewById(R.id.tv_huxing) ;
        TextView tvArea = (TextView) dialogView.findViewById(R.id.tv_area) ;
        TextView tvPrice = (TextView) dialogView.findViewById(R.id.tv_price) ;
        TextView tvOrient = (TextView) dialogView.findViewById(R.id.tv_orient) ;

        // Texts are set once when the popup is built; later changes to houseDetailEntity do not
        // update them.
        tvHuxing.setText(houseDetailEntity.layoutName);
        // Units are appended as plain text, so an area of 89 shows as 89平米 and a price of 120 as
        // 120元.
        tvArea.setText(houseDetailEntity.area + "平米");
        tvOrient.setText(houseDetailEntity.orient);
        tvPrice.setText(houseDetailEntity.price + "元");


        Button btnDo = (Button) dialogView.findViewById(R.id.BtnDo);
        btnDo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到户型详情
                Intent intent = new Intent(context, HouseTypeDetailActivity.class);

                Bundle bundle = new Bundle();
                // Only roomId is filled, from the entity's layoutId; every other field keeps what
                // the HouseTypeEntity constructor leaves.
                HouseTypeEntity houseTypeEntity = new HouseTypeEntity();
                houseTypeEntity.roomId = houseDetailEntity.layoutId;

                // The receiving activity has to look the values up under these same keys; both
                // entities travel as Serializable extras.
                bundle.putSerializable("HouseTypeEntity", houseTypeEntity);// 户型信息
                bundle.putSerializable("BuildingEntity", mBuildingEntity);// 保存楼盘信息的实体类
                bundle.putString("propertyType", mPropertyType);// 楼盘的物业类型
                intent.putExtras(bundle);
                context.startActivity(intent);
                // Dismissed after startActivity, so the popup does not stay over this screen once
                // the new activity is launched.
                pw.dismiss();
            }
        });

        Button btnCancel = (Button) dialogView.findViewById(R.id.BtnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消
                pw.dismiss();
            }
        });

        // PopupWindow在顶部水平居中显示
        pw.showAtLocation( view , Gravity.TOP | Gravity.CENTER_HORIZONTAL , 0 , 0);
    }





}
