/*
 * Plain record for one item: the constructor copies each argument into its field without checks,
 * and six getters return the string fields and the type. The numeric layout fields have no getters
 * and are read directly as package-private fields, and nothing here changes a field after
 * construction.
 */
package com.lanvirel.jumpskunk;

/**
 * Holds the textual and numeric properties of an item.
 */
final class ItemInfo {
    String key;
    String title;
    String description;
    String hint;
    String imageName;
    /**
     * Whether this item has a prize.
     */
    boolean  hasPrize;
    float x;
    float y;
    float width;
    float height;
    float scale;
    float rotation;
    float offset;
    float spacing;
    float weight;
    int type;

    /**
     * Creates an item data from the provided arguments
     */

    public ItemInfo(String key, String title,
                    String description, String hint, String image,
                    int type, boolean hasPrize, float x, float y, float width, float height, float scale, float rotation, float offset, float spacing,
                    float weight) {
        // The parameter order differs from the field order: type and hasPrize come right after the
        // image name and before the nine floats, so callers must follow the parameter list.
        this.key = key;
        this.title = title;
        this.description = description;
        this.hint = hint;
        this.imageName = image;
        this.hasPrize = hasPrize;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.rotation = rotation;
        this.offset = offset;
        this.spacing = spacing;
        this.weight = weight;
        this.type = type;
    }

    final String getImageName() {
        return this.imageName;
    }

    final int getType() {
        return this.type;
    }

    final String getDescription() {
        return this.description;
    }

    final String getHint() {
        return this.hint;
    }

    final String getTitle() {
        return this.title;
    }

    final String getKey() {
        return this.key;
    }


}
