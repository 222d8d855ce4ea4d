/*
 * Gson-mapped reply body for a code scan, in which codeReaderCards wraps a Result whose
 * codeResults list holds one Res per decoded code. Each Res carries a bounding box, value, format,
 * confidence and point indexes. The @Keep annotation marks the class to be retained when the code
 * is shrunk.
 */
package com.meituan.android.edfu.mbar.netservice.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class CodeResult {
    private CodeReaderCards codeReaderCards;


    public static class CodeReaderCards{
        private int resultType;
        private String message;
        private Result result;

        public int getResultType() {
            return resultType;
        }

        public String getMessage() {
            return message;
        }

        public Result getResult() {
            return result;
        }

        public void setResultType(int resultType) {
            this.resultType = resultType;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setResult(Result result) {
            this.result = result;
        }
    }

    /**
     * NetDetector counts a reply as a success only when this list is non-empty and its first
     * element has a non-empty codeValue.
     */
    public static  class Result{
        private List<Res> codeResults;

        public List<Res> getCodeResults() {
            return codeResults;
        }

        public void setCodeResults(List<Res> codeResults) {
            this.codeResults = codeResults;
        }
    }

    /**
     * Gson fills every field by name through reflection, while getters and setters are provided
     * only for codeValue and codeFormat.
     */
    public static class Res{
        private int left;
        private int top;
        private int right;
        private int bottom;
        private String codeValue;
        private String codeFormat;
        private float confidence;
        private List<Integer> pointIndexes;

        public String getCodeFormat() {
            return codeFormat;
        }

        public String getCodeValue() {
            return codeValue;
        }

        public void setCodeFormat(String codeFormat) {
            this.codeFormat = codeFormat;
        }

        public void setCodeValue(String codeValue) {
            this.codeValue = codeValue;
        }
    }


    public CodeReaderCards getCodeReaderCards() {
        return codeReaderCards;
    }

    public void setCodeReaderCards(CodeReaderCards codeReaderCards) {
        this.codeReaderCards = codeReaderCards;
    }
}
