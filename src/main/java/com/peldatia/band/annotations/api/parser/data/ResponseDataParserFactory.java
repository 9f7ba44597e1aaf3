/*
 * Picks the response parser for an API path by asking each registered parser in turn and returning
 * the first that accepts it.
 */
package com.peldatia.band.annotations.api.parser.data;

import java.util.ArrayList;
import java.util.List;

public class ResponseDataParserFactory {
    private static List<ResponseDataParser> parserList;
    static {
        // V1 is registered before V0 and addParser appends to the end, so added parsers are
        // reached only for paths neither built-in parser accepts; if nothing matches, an
        // IllegalStateException is thrown.
        parserList = new ArrayList<>();
        parserList.add(new V1ResponseDataParser());
        parserList.add(new V0ResponseDataParser());
    }

    public static ResponseDataParser getResponseDataParser(String apiPath) {
        for(ResponseDataParser responseDataParser : parserList){
            if(responseDataParser.isParsable(apiPath)){
                return responseDataParser;
            }
        }
        throw new IllegalStateException("path [" + apiPath + "] is not supported format!");
    }

    public static void addParser(ResponseDataParser responseDataParser) {
        parserList.add(responseDataParser);
    }
}
