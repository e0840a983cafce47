/*
 * Holds a flat list of template-category nodes. Hierarchy is encoded on each node by parentId,
 * treeLevel and a comma-separated treePath, not by nested lists, so no tree building happens here.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.model;

import java.util.List;

/**
 * 模板类别树
 */

public class TempTypeTree {

    /**
     * children : [{"nodeId":"cd16f8f126c8424c955d8cce7b4009d6","parentId":"1a1cdcf187984fc8878828b92a6b0f24","title":"看看修改","hospitalId":"","deptId":"","treeLevel":3,"treePath":"0,1a1cdcf187984fc8878828b92a6b0f24,cd16f8f126c8424c955d8cce7b4009d6,","tempGrade":3,"treeSn":null,"expand":false,"selected":false}]
     */

    public List<Children> children;

    /**
     * Static nested, so nodes can be created without a TempTypeTree instance.
     */
    public static class Children {
        /**
         * nodeId : cd16f8f126c8424c955d8cce7b4009d6
         * parentId : 1a1cdcf187984fc8878828b92a6b0f24
         * title : 看看修改
         * hospitalId :
         * deptId :
         * treeLevel : 3
         * treePath : 0,1a1cdcf187984fc8878828b92a6b0f24,cd16f8f126c8424c955d8cce7b4009d6,
         * tempGrade : 3
         * treeSn : null
         * expand : false
         * selected : false
         */

        public String nodeId;
        public String parentId;
        public String title;
        public String hospitalId;
        public String deptId;
        /**
         * treeLevel, tempGrade and treeSn are ints and default to 0 when not set.
         */
        public int treeLevel;
        /**
         * In the sample, the path starts with 0, then the parent id, then the node's own nodeId,
         * each followed by a comma: three entries for treeLevel 3.
         */
        public String treePath;
        public int tempGrade;
        public int treeSn;
        /**
         * expand and selected default to false when not set.
         */
        public boolean expand;
        public boolean selected;

        @Override
        public String toString() {
            return "Children{" +
                    "nodeId='" + nodeId + '\'' +
                    ", parentId='" + parentId + '\'' +
                    ", title='" + title + '\'' +
                    ", hospitalId='" + hospitalId + '\'' +
                    ", deptId='" + deptId + '\'' +
                    ", treeLevel=" + treeLevel +
                    ", treePath='" + treePath + '\'' +
                    ", tempGrade=" + tempGrade +
                    ", treeSn=" + treeSn +
                    ", expand=" + expand +
                    ", selected=" + selected +
                    '}';
        }
    }
}
