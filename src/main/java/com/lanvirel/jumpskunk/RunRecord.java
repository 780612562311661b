/*
 * Holds one run's key, name, distance and score; only score and distance have setters.
 */
package com.lanvirel.jumpskunk;

public class RunRecord {
    private String key;
    private String name;
    private int score;
    private float distance;

    public RunRecord(String key, String name, float distance, int score){
        this.name = name;
        this.key = key;
        this.score = score;
        this.distance = distance;
    }

    public int getScore() {
        return score;
    }

    public float getDistance(){
        return distance;
    }

    public String getKey(){
        return key;
    }

    public String getName(){
        return  name;
    }

    public String describe(){
        // Example: name "p1", distance 12.5f and score 300 give "p1:12.5m / 300", with the float
        // in Java's default formatting.
        return  name +":"+ distance +"m / "+ score;
    }

    public void setScore(int score){
        this.score = score;
    }

    public void setDistance(float distance){
        this.distance = distance;
    }
}
