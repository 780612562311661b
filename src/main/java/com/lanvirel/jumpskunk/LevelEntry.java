/*
 * Data record for one level entry: the constructor fills package-visible fields with labels, a
 * sound name, tuning values, a GameEnums.ChallengeStatus and sprite geometry, and the getters
 * return those fields unchanged.
 */
package com.lanvirel.jumpskunk;

class LevelEntry {
  private int key;
  String title;
  String subtitle;
  String hint;
  int level;
  /**
   * A boxed Long, so it can hold null, and readers must check before unboxing.
   */
  Long timestamp;
  String detail;
  int kind;
  String sound;
  float speed;
  String icon;
  String caption;
  float weight;
  String file;
  float x0, y0, x1, y1, width, height;
  int frames;
  float scale;
  float offset;
  float angle;
  float alpha;
  GameEnums.ChallengeStatus shape;

  /**
   * Arguments are positional and many share a type (four Strings in a row, then nine trailing
   * floats), so a swapped argument still compiles. Callers must follow this parameter order, not
   * the order in which the fields are declared.
   */
  LevelEntry(
      int key,  String file, String title, String caption, String detail, int level, String sound,
      String subtitle, int kind, float weight, float speed, GameEnums.ChallengeStatus shape,
      float offset, String hint, float x0, float y0, float x1, float y1, float width, float height,
      float scale, float alpha, float angle
  ) {
    this.key = key;
    this.title = title;
    this.file = file;
    this.subtitle = detail;
    this.level = level;
    this.timestamp = timestamp;
    this.kind = kind;
    this.detail = subtitle;
    this.speed = speed;
    this.icon = caption;
    this.sound = sound;
    this.weight = weight;
    this.offset = offset;
    this.shape = shape;
    this.hint = hint;
    this.x0 = x0;
    this.y0 = y0;
    this.x1 = x1;
    this.y1 = y1;
    this.width = width;
    this.height = height;
    this.scale = scale;
    this.alpha = alpha;
    this.angle = angle;
  }

  final int getLevel() {
    return this.level;
  }

  final int getFrames() {
    return this.frames;
  }

  final float getWeight() {
    return this.weight;
  }

  final String getSound() {
    return this.sound;
  }

  final String getSubtitle() {
    return this.subtitle;
  }

  final float getSpeed() {
    return this.speed;
  }

  final String getDetail() {
    return this.detail;
  }

  final String getCaption() {
    return this.caption;
  }

  final float getOffset() {
    return this.offset;
  }

  final String getIcon() {
    return this.icon;
  }

  final GameEnums.ChallengeStatus getShape() {
    return this.shape;
  }

  public String getTitle() {
    return this.title;
  }

  final String getHint() {
    return this.hint;
  }

  final String getFile() {
    return this.file;
  }

}
