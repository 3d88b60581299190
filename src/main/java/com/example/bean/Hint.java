/*
 * Holds an int id plus type and content strings, with no accessors.
 */
package com.example.bean;

public class Hint {

    private int id;
    private String type;
    private String content;


}
