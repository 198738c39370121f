/*
 * Holds an item type with a display sprite and a weight. LoadingScreen.state 1 or 4 builds the
 * sprite from Cube's cached images, so Cube.loadImages must have run; state 3 loads images by
 * name; any other state leaves sprite null.
 */
package com.fenrivio.game1110;

public class Item {

  int itemType;

  Sprite sprite;

  int weight;


  Item(int type) {
    this.itemType = type;

    switch (LoadingScreen.state) {
    case 1:
    case 4:
      switch (this.itemType) {
      case 11: // star
        this.sprite = new Sprite(Cube.getImage(this.itemType), 5, Cube.blockFrames);
        break;
      case 10: // selector
        this.sprite = new Sprite(Cube.getImage(this.itemType), 7);
        break;
      case 9: // move arrow
        this.sprite = new Sprite(Sprite.loadImage("arrow_move"), 1);
        break;
      case 8: // thunder
        this.sprite = new Sprite(Cube.getImage(this.itemType), 3);
        break;
      case 7: // bomb
        this.sprite = new Sprite(Cube.getImage(this.itemType), 9, Cube.starFrames);
        break;
      default:
        this.sprite = new Sprite(Cube.getImage(this.itemType), 3);
      }
      break;
    case 3:
      switch (this.itemType) {
      case 11: // star
        this.sprite = new Sprite(Sprite.loadImage("star"), 5, Cube.blockFrames);
        break;
      case 10: // selector
        this.sprite = new Sprite(Sprite.loadImage("cube_selector"), 7);
        break;
      case 9: // move arrow
        this.sprite = new Sprite(Sprite.loadImage("arrow_move"), 1);
        break;
      case 8: // thunder
        this.sprite = new Sprite(Sprite.loadImage("thunder"), 3);
        break;
      case 7: // bomb
        this.sprite = new Sprite(Sprite.loadImage("bomb"), 9, Cube.starFrames);
        break;
      default:
        this.sprite = new Sprite(Sprite.loadImage("cube_" + this.itemType), 3);
      }
      break;
    default:
    }

    // Types 7 and 8 weigh 2, other types below 9 weigh 1, and 9 and above weigh 0; e.g. type 3
    // gives 1, type 10 gives 0.
    this.weight = (this.itemType < 9) ? (this.itemType == 7 ? 2
        : this.itemType == 8 ? 2 : 1)
        : 0;
  }


  /**
   * Leaves sprite null and type and weight at 0.
   */
  public Item() {
  }


  public static void log(String cls, String msg) {
    System.out.println(cls + " " + msg);
  }
}
