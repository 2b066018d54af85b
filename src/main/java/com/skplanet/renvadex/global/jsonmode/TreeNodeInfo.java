/*
 * Holds one row of the flattened JSON tree: its depth, whether it has children, a type marker, and
 * a display name. The expanded flag is its only mutable field, flipped by the adapter on each tap.
 */
package com.skplanet.renvadex.global.jsonmode;

public class TreeNodeInfo {

    private final Object jsonRef;
    private final boolean withChildren;
    private final boolean visible;
    /**
     * The adapter reads this flag both to draw the arrow and to decide whether to restore a
     * child's descendants when a parent expands.
     */
    private boolean expanded;
    private final int level;
    private final String type;
    private final String name;

    public TreeNodeInfo(Object jsonRef, int level, boolean withChildren, boolean visible, boolean expanded, String type, String name) {
        this.jsonRef = jsonRef;
        this.level = level;
        this.withChildren = withChildren;
        this.visible = visible;
        this.expanded = expanded;
        this.type = type;
        this.name = name;
    }

    public void setExpanded(boolean expanded){
        this.expanded = expanded;
    }

    public String getName(){
        return name;
    }

    public String getType(){
        return type;
    }

    public boolean isWithChildren(){
        return withChildren;
    }
    public boolean isExpanded(){
        return expanded;
    }
    public int getLevel(){
        return level;
    }
}
