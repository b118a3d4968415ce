package com.nortatro.model;

/**
 * Holds playlist details for display: the id, the name, the description and the total duration
 * as formatted text.
 */
public class PlaylistModel
{
    private int id;
    private String name;
    private String description;
    private String totalDuration;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getTotalDuration()
    {
        return totalDuration;
    }
}
