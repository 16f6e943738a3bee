/**
 * An item of equipment. Stats 0 HP, 1 MP, 2 attack and 3 defence are packed into value, one
 * byte each, so name, value and rarity rebuild the whole item. Stats 4 (type) and 5 (grade) are
 * the name's place in GameScreen.itemNames[type][grade].
 */
public final class Equipment {
    public String name;
    public int value;
    public int rarity;

    private int type;
    private int grade;

    /**
     * Searches every row of GameScreen.itemNames for the name; with a repeated name the last match
     * wins, and with no match type and grade both stay 0.
     */
    public Equipment(String name) {
        this.name = name;
        for (int t = 0; t < GameScreen.itemNames.length; t++) {
            for (int g = 0; g < GameScreen.itemNames[t].length; g++) {
                if (GameScreen.itemNames[t][g].equals(name)) {
                    type = t;
                    grade = g;
                }
            }
        }
    }

    /**
     * Stats 0 to 3 shift value right by stat * 8 bits and keep one byte: for value 0x04030201,
     * stat 2 shifts by 16 and gives 3.
     */
    public int getStat(int stat) {
        switch (stat) {
            case 4: return type;
            case 5: return grade;
            default: return value >> (stat << 3) & 0xff;
        }
    }

    /**
     * Clears only the stat's byte and ORs in the low 8 bits of amount, so setStat(1, 300) stores
     * 44 and the other three bytes keep their values.
     */
    public void setStat(int stat, int amount) {
        switch (stat) {
            case 4: type = amount; break;
            case 5: grade = amount; break;
            default: value = value & ~(0xff << (stat << 3)) | (amount & 0xff) << (stat << 3);
        }
    }
}
