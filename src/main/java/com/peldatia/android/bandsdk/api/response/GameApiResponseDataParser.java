/*
 * Reads the game host's answers (paths under /game/): the same envelope as V1,
 * {"result_code": 1, "result_data": {...}}, with {"message": ...} as result_data on an error.
 */
package com.peldatia.android.bandsdk.api.response;

import com.peldatia.band.annotations.api.parser.data.V1ResponseDataParser;

public class GameApiResponseDataParser extends V1ResponseDataParser {

    @Override
    public boolean isParsable(String path) {
        return path.startsWith("/game/");
    }
}
