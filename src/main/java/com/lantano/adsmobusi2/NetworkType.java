package com.lantano.adsmobusi2;

/**
 * Network kinds, each tied to an integer code that the backend sends in its "idn" field;
 * fromInteger maps a code back to a kind.
 */
public enum NetworkType {

    GENERAL(1001),
    CROSS(1010),
    CUSTOM(1011);


    private final int type;

     NetworkType(int type) {
        this.type = type;
    }

    public int getType(){
        return type;
    }

    public static NetworkType fromInteger(int x){
        NetworkType type = null;
        switch (x){
            case 1001:
                type = GENERAL;
                break;
            case 1011:
                type = CUSTOM;
                break;
            }
        // Only 1001 and 1011 are matched. Any other code, including CROSS's 1010, returns null.
        return type;
    }
}
