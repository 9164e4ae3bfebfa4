// Stand-in for Copycats+' CopycatLayerModelCore (not the real class).
package com.copycatsplus.copycats.content.copycat.layer;

import com.copycatsplus.copycats.foundation.copycat.model.CopycatModelCore;

public class CopycatLayerModelCore extends CopycatModelCore {
}
