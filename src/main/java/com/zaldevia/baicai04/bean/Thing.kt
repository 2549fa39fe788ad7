/*
 * Holds one event record: its title, type, date, background, pin flag, reminder settings and
 * widget id. It is Serializable, so a whole record can be handed around in serialized form.
 * Equality and hashing are written out by hand over all fourteen properties, so records built from
 * the same values match and hash alike.
 */
package com.zaldevia.baicai04.bean

import java.io.Serializable

data class Thing @JvmOverloads constructor(//bean类中只需要持有数据即可,隐藏了equals,toString,hashCode,component1,copy
        var title:String="",//事件标题
        var type:String="全部",//事件类型
        var bgColor: Int=0,//背景颜色
        var bgImg: Int =0,//发送节日和类型背景图片
        var date: String="",//事件日期
        var istop: Boolean=false,//是否置顶
        var remark: String="",//事件备注
        var createAt: Long = System.currentTimeMillis(),//创建时间
        var remindDayBefore: Int = 0,//提前提醒,日
        var remindTimeBefore: String ="",//提前提醒,时点
        var doRemid: Boolean = false,//是否提醒
        var mAppWidgetId: Int = 0,//桌面
        var cusBg: Boolean = false,//是否自定义背景
        var cusBgPath: String = ""):Serializable//自定义背景
 //Serializable为对象序列化接口,通过此接口使object对象具备了序列化能力
{


    override fun equals(other: Any?): Boolean {
        //自定义equals函数,判断两对象是否相同(数值相同即可,不需比较内存地址)
        //对象不同: 类型不同或要比较的值有一个不同
        if (this === other) return true//若引用相同,则对象相同(同一块内存)
        // A null other also returns false here, and the smart cast lets the lines below read
        // other's fields directly.
        if (other !is Thing) return false //若类型不同,则对象不同
        if (title != other.title) return false
        if (type != other.type) return false
        if (bgColor != other.bgColor) return false
        if (bgImg != other.bgImg) return false
        if (date != other.date) return false
        if (istop != other.istop) return false
        if (remark != other.remark) return false
        if (createAt != other.createAt) return false
        if (remindDayBefore != other.remindDayBefore) return false
        if (remindTimeBefore != other.remindTimeBefore) return false
        if (doRemid != other.doRemid) return false
        if (mAppWidgetId != other.mAppWidgetId) return false
        if (cusBg != other.cusBg) return false
        if (cusBgPath != other.cusBgPath) return false
        return true
    }

    //toString的主要目的是人们通过那个方法的输出能快速辨认那是什么问题
    override fun toString(): String {
        // cusBg and cusBgPath are not printed, so two unequal objects can print the same text.
        return "Thing(title='$title', type='$type', bgColor=$bgColor, bgImg=$bgImg, date='$date', istop=$istop, remark='$remark', createAt=$createAt, remindDayBefore=$remindDayBefore, remindTimeBefore='$remindTimeBefore', doRemid=$doRemid, mAppWidgetId=$mAppWidgetId)"
    }

    override fun hashCode(): Int {
       //自定义hashcode函数
        var result = title.hashCode()
        // Each step multiplies the running value by 31 and adds the next field, so field order
        // matters and Int overflow just wraps; for example, hashes 1 then 2 give 31*1+2=33.
        result = 31 * result + type.hashCode()
        result = 31 * result + bgColor
        result = 31 * result + bgImg
        result = 31 * result + date.hashCode()
        // Booleans add 1 for true and 0 for false.
        result = 31 * result + (if (istop) 1 else 0)
        result = 31 * result + remark.hashCode()
        // Long.hashCode folds the high and low 32 bits together with xor.
        result = 31 * result + createAt.hashCode()
        result = 31 * result + remindDayBefore
        result = 31 * result + remindTimeBefore.hashCode()
        result = 31 * result + (if (doRemid) 1 else 0)
        result = 31 * result + mAppWidgetId
        result = 31 * result + (if (cusBg) 1 else 0)
        result = 31 * result + cusBgPath.hashCode()
        return result
    }

}
