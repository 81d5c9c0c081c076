/*
 * Holds the list of kit modes and the chosen one, which starts null.
 */
package com.daltanor.chromaconfigurator.model;

import com.dorlaren.model.ChromaKitMode;

import java.util.ArrayList;

public class ChromaKitConfig {
    public ArrayList<ChromaKitMode> modes=new ArrayList<>();
    public ChromaKitMode selected=null;
}
