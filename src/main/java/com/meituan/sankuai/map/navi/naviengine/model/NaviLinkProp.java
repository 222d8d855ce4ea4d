/*
 * Pairs int road-attribute codes with the Range of route indices they cover.
 * NaviLink.getNaviLinkProp returns the props of the first entry whose range contains a given
 * index.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

import com.meituan.sankuai.map.navi.naviengine.util.Range;

@Keep
public class NaviLinkProp {

   /**
    * Road attribute
    */
   int[] props;
   /**
    * Road attribute range information
    */
   Range range;
   /**
    * Leaves props and range null, so setRange must run before this entry takes part in a lookup,
    * because that lookup calls range.Contain.
    */
   public NaviLinkProp(){

   }

   public NaviLinkProp(int[] props, Range range){
       this.props=props;
       this.range=range;
   }
    public int[] getProps() {
        return props;
    }

    public Range getRange() {
        return range;
    }

    public void setProps(int[] props) {
        this.props = props;
    }

    public void setRange(Range range) {
        this.range = range;
    }


}
