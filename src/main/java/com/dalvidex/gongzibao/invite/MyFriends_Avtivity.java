/*
 * An empty swipe-back screen with no behavior beyond its SwipeBackActivity base.
 */
package com.dalvidex.gongzibao.invite;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class MyFriends_Avtivity extends SwipeBackActivity {

}
