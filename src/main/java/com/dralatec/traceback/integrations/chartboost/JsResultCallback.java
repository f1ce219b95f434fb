package com.dralatec.traceback.integrations.chartboost;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.JsCallback;

import org.json.JSONObject;

class JsResultCallback implements JsCallback {

    private ChartboostIntegration owner;

    JsResultCallback(ChartboostIntegration owner_) {
        owner = owner_;
    }


    @Override
    public void onResult(String resultJson) {
        try {
            JSONObject json = new JSONObject(resultJson);
            if (json.has(decryptString("", 5, (byte) 88).intern())) {
                String jsonErrorMsg = (String) json.remove(decryptString("", 5, (byte) 88).intern());
                IntegrationUtils.sendErrorForIntegration(decryptString("", 26, (byte) 6).intern(), jsonErrorMsg, decryptString("", 10, (byte) 28).intern(), null, json);
            } else {
                IntegrationUtils.copyJSONEntries(owner.getOriginalDelegate(), json);
                owner.getOriginalFunction();
                return;
            }
        } catch (Exception e) {
            String jsonErrorMsg = decryptString("", 44, (byte) 41).intern() + owner.getResult().toString();
            IntegrationUtils.sendErrorForIntegration(decryptString("", 26, (byte) 6).intern(), jsonErrorMsg, decryptString("", 10, (byte) 28).intern(), e);
        }

        if (owner.getOriginalDelegate().has(decryptString("", 11, (byte) 88).intern())) {
            owner.getOriginalFunction();
        }
    }

    @Override
    public void onError(String jsonError) {
        final String ERROR_SRC_T = decryptString("", 26, (byte) 6).intern();
        IntegrationUtils.sendErrorForIntegration(ERROR_SRC_T, jsonError, decryptString("", 10, (byte) 28).intern(), null);

        if (owner.getOriginalDelegate().has(decryptString("", 11, (byte) 88).intern())) {
            owner.getOriginalFunction();
        }
    }

    private static char[] keyChars = {};
    private static char keyChar = '\u0006';

    // Decodes character pairs against the keyChars grid of width keyChar
    private static String decryptString(String xorredString, int totalLen, byte d) {
        char[] chars = xorredString == null ? null : xorredString.toCharArray();
        char[] key = keyChars;
        char m = keyChar;

        char[] result = new char[totalLen];

        switch ((totalLen % 2) != 0 ? 98 : 5) {
            case 98:
                totalLen--;
                result[totalLen] = (char)(chars[totalLen] - d);
        }
        if (totalLen > 1) {
            for ( int i = 0 ; i < totalLen ; i += 2 ) {
                char data1 = chars[i];
                char data2 = chars[i + 1];

                switch ( data1 != data2 ? 1 : 0 )
                {
                case 1:
                    int rowIndex1 = IndexMath.quotient(data1, m);
                    int colIndex1 = IndexMath.remainder(data1, m);
                    int rowIndex2 = IndexMath.quotient(data2, m);
                    int colIndex2 = IndexMath.remainder(data2, m);

                    switch ( colIndex1 == colIndex2 ? 0 : 1 )
                    {
                        case 0:
                            {
                                int decRowIndex1 = IndexMath.wrapDecrement(rowIndex1, m);
                                int decRowIndex2 = IndexMath.wrapDecrement(rowIndex2, m);
                                int mainIndex1 = IndexMath.multiplyAdd(decRowIndex1, colIndex1, m);
                                int mainIndex2 = IndexMath.multiplyAdd(decRowIndex2, colIndex2, m);

                                result[ i ] = key[ mainIndex1 ];
                                result[ i + 1 ] = key[ mainIndex2 ];
                            }
                            break;
                        default:
                            if ( rowIndex1 == rowIndex2 )
                            {
                                int decColIndex1 = IndexMath.wrapDecrement(colIndex1, m);
                                int decColIndex2 = IndexMath.wrapDecrement(colIndex2, m);
                                int mainIndex1 = IndexMath.multiplyAdd(rowIndex1, decColIndex1, m);
                                int mainIndex2 = IndexMath.multiplyAdd(rowIndex2, decColIndex2, m);

                                result[ i ] = key[ mainIndex1 ];
                                result[ i + 1 ] = key[ mainIndex2 ];
                                break;
                            }
                            int newIndex1 = IndexMath.multiplyAdd(rowIndex1, colIndex2, m);
                            int newIndex2 = IndexMath.multiplyAdd(rowIndex2, colIndex1, m);

                            result[ i ] = key[ newIndex1 ];
                            result[ i + 1 ] = key[ newIndex2 ];
                            break;
                    }
                    break;

                default:
                    result[ i ] = (char)(data1 - d);
                    result[ i + 1 ] = (char)(data2 - d);
                    break;
                }
            }
        }
        String dssRes = new String(result);

        return dssRes;
    }

}
