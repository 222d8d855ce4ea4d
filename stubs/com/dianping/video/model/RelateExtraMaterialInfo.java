// Stand-in for the video SDK's media data models: RelateExtraMaterialInfo.
package com.dianping.video.model;

import com.dianping.video.template.model.TemplateExtraMaterial;

import java.util.ArrayList;
import java.util.List;

/** Extra materials (filters, stickers...) to attach to the video segment at segmentIndex. */
public class RelateExtraMaterialInfo {

    public int segmentIndex;
    public List<TemplateExtraMaterial> extraMaterials = new ArrayList<>();
}
