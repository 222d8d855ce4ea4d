/*
 * Holds one process-wide, reassignable HashMap from each module view type to its view data
 * creator.
 */
package com.dianping.shield.dynamic.mapping

import com.dianping.shield.dynamic.utils.DMConstant
import java.util.HashMap

object DynamicViewDataMapping {
    var creators = HashMap<DMConstant.DynamicModuleViewType,DynamicMappingInterface.ViewDataCreator>()
}
