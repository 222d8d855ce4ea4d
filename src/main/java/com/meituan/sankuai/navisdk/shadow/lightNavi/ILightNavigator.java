/*
 * Contract for a light-navigation engine. It takes location updates, starts and stops guidance
 * with a listener, receives normal and yaw route data with extra path info, and follows the host's
 * resume, pause and destroy calls. It also binds to and unbinds from an MSC using start-navigation
 * parameters, and can report whether it is bound.
 */
package com.meituan.sankuai.navisdk.shadow.lightNavi;

import android.location.Location;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.shadow.api.ApiClass;
import com.meituan.sankuai.navisdk.shadow.lightNavi.model.LightCarInfo;
import com.meituan.sankuai.navisdk.shadow.lightNavi.model.LightExtraPathInfo;
import com.meituan.sankuai.navisdk.shadow.lightNavi.model.LightPosSignal;

@Keep
public interface ILightNavigator {
    void init( String tag );

    void updateLocation( Location location );

    void startLightNavigation( ILightNaviListener listener , LightExtraPathInfo extraPathInfo );

    void updateRouteData( ApiClass.NaviRouteData routeData , LightExtraPathInfo extraPathInfo );

    /**
     * Same parameters as updateRouteData. The method itself marks the route as one for a yaw.
     */
    void updateYawRouteData( ApiClass.NaviRouteData routeData , LightExtraPathInfo extraPathInfo );

    void stopLightNavigation();

    void onResume();

    void onPause();

    void onDestroy();

    void setTTSFree( boolean isFree );

    void enterLightNaviPage();

    void exitLightNaviPage();

    String getHashCode();

    void setSignal( LightPosSignal signal );

    void setCarInfo( LightCarInfo carInfo );

    void refreshRoute();

    void reCalculateRoute();

    void bindMSC( ApiClass.StartNaviParams startNaviParams , String tag );

    /**
     * The flag passes to the implementation whether a floating window should show on unbinding.
     */
    void unbindMSC( boolean showFloatingWindow );

    boolean isMSCBound();

    /**
     * isYaw tells the implementation whether the new main route id comes from a yaw.
     */
    void updateMainRouteId( String routeId , boolean isYaw );
}
