/*
 * Wraps XPopup builders to show confirm dialogs, string pickers and image viewers. The dictionary,
 * usage and decoct pickers copy each entry's name and code or id into two parallel arrays, show
 * only the names, and report the tapped entry's name and code through OnItemClickListener.
 * Centered lists get 120 pixels of top and bottom padding on the popup view returned by show().
 * Photo viewing picks an image loader and a way to find each page's thumbnail, so the viewer can
 * link back to it. The class keeps no state, so its methods need no call order.
 */
package com.syrinor.onlinehospital.util

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewParent
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ObjectUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.Decoct
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.SpecialUsage
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.interfaces.OnSelectListener
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener
import com.lxj.xpopup.interfaces.XPopupImageLoader

class XPopupUtil {
    //--------------------------------------------------------------------------------------------
    //提示框
    fun showHint(context:Context,title:String,content:String,listener: OnConfirmListener){
        // The listener runs only when the user confirms; cancelling does nothing here.
        XPopup.Builder(context).asConfirm(title, content, listener).show()
    }

    //--------------------------------------------------------------------------------------------
    //混合选择
    fun showDicList(context: Context,title:String,dicCode:String,listener: OnItemClickListener){
        val listName : ArrayList<String> = arrayListOf()
        val listCode : ArrayList<String> = arrayListOf()
        // A missing dictionary makes the safe call yield null, and the !! then throws
        // NullPointerException instead of showing an empty list.
        val dictionary = Global.getDictionary(dicCode)
        dictionary?.data!!.forEach {
            listName.add(it.name)
            listCode.add(it.code)
        }
        // Both arrays are filled in the same pass, so one index points to the same entry in each;
        // for entries (A,"1") and (B,"2"), tapping position 1 reports B and "2".
        val arrName = listName.toTypedArray()
        val arrCode = listCode.toTypedArray()
        XPopup.Builder(context).asCenterList(title,arrName,OnSelectListener { position, _ ->
            listener.itemClick(arrName[position],arrCode[position])
        }).show().setPadding(0,120,0,120)
    }

    //--------------------------------------------------------------------------------------------
    //混合选择
    fun showUseList(context: Context,title:String,list:List<SpecialUsage>?,listener: OnItemClickListener){
        val listName : ArrayList<String> = arrayListOf()
        val listCode : ArrayList<String> = arrayListOf()
        // A null list throws here, while an empty list shows a popup with no rows; each entry's id
        // is reported as the code.
        list!!.forEach {
            listName.add(it.name)
            listCode.add(it.id)
        }
        val arrName = listName.toTypedArray()
        val arrCode = listCode.toTypedArray()
        XPopup.Builder(context).asCenterList(title,arrName,OnSelectListener { position, _ ->
            listener.itemClick(arrName[position],arrCode[position])
        }).show().setPadding(0,120,0,120)
    }

    //--------------------------------------------------------------------------------------------
    //混合选择
    fun showJianfaList(context: Context,title:String,list:List<Decoct>?,listener: OnItemClickListener){
        val listName : ArrayList<String> = arrayListOf()
        val listCode : ArrayList<String> = arrayListOf()
        // Same name and id pairing as the usage picker, applied to Decoct entries.
        list!!.forEach {
            listName.add(it.name)
            listCode.add(it.id)
        }
        val arrName = listName.toTypedArray()
        val arrCode = listCode.toTypedArray()
        XPopup.Builder(context).asCenterList(title,arrName,OnSelectListener { position, _ ->
            listener.itemClick(arrName[position],arrCode[position])
        }).show().setPadding(0,120,0,120)
    }

    //--------------------------------------------------------------------------------------------
    //列表选择
    fun showList(context: Context,title:String,arr:Array<String>,listener: OnSelectListener){
        // The listener gets the position and text straight from XPopup, with no code lookup.
        XPopup.Builder(context).asCenterList(title,arr ,listener).show().setPadding(0,120,0,120)
    }

    //--------------------------------------------------------------------------------------------
    //列表选择
    fun showListAtView(context: Context, view:View, arr:ArrayList<String>, listener: OnSelectListener){
        // Anchors the list to the given view instead of centering it; the null means no icons are
        // shown.
        XPopup.Builder(context)
            .atView(view)
            .asAttachList(arr.toTypedArray(), null,listener).show()
    }

    //--------------------------------------------------------------------------------------------
    //列表选择
    fun showList(context: Context,title:String,arr:ArrayList<String>,listener: OnSelectListener){
        XPopup.Builder(context).asCenterList(title,arr.toTypedArray() ,listener).show().setPadding(0,120,0,120)
    }

    //--------------------------------------------------------------------------------------------
    //列表选择
    fun showList(context: Context,title:String,arr:List<String>,listener: OnSelectListener){
        // Same as the ArrayList overload, but accepts any read-only List.
        XPopup.Builder(context).asCenterList(title,arr.toTypedArray() ,listener).show().setPadding(0,120,0,120)
    }

    //--------------------------------------------------------------------------------------------
    //照片浏览
    fun showPhotos(context: Context, view: ViewParent, iv:ImageView, data:List<Any>, position:Int){
        // Only the first item decides the loader, so the whole list is treated as Uris whenever
        // data[0] is one. Empty data falls through to the else branch.
        if (ObjectUtils.isNotEmpty(data)&&data[0] is Uri){
            // view must be a RecyclerView. pos is looked up by adapter position, so an item that
            // is not laid out gives no view.
            XPopup.Builder(context)
                .asImageViewer(iv,position,data,OnSrcViewUpdateListener { popupView, pos ->
                    popupView!!.updateSrcView(
                        (view as RecyclerView).layoutManager?.findViewByPosition(pos) as? ImageView
                    )},GlideUtil.ImageUriLoader())
                .show()
        }else{
            // Here the thumbnail is the ivPhoto child of the item view, not the item view itself;
            // a row that is not laid out yields null. If the parent is not a RecyclerView, the
            // cast throws ClassCastException.
            XPopup.Builder(context)
                .asImageViewer(iv,position,data,OnSrcViewUpdateListener { popupView, pos ->
                    popupView!!.updateSrcView(
                        (view as RecyclerView).layoutManager?.findViewByPosition(pos)?.findViewById<ImageView>(R.id.ivPhoto))},GlideUtil.ImageLoader())
                .show()
        }
    }

    //单个图片浏览
    fun showPhoto(context: Context, iv:ImageView, url:String){
        // A single image has no other pages, so no source-view update listener is passed.
        XPopup.Builder(context).asImageViewer(iv, url,GlideUtil.ImageLoader()).show()
    }

    //========================================================================================
    interface OnItemClickListener{
        /**
         * Every picker in this class passes non-null strings taken from its arrays.
         */
        fun itemClick(name:String?,code:String?)
    }

}
