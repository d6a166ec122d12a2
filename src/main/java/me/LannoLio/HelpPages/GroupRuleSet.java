/*
 * Holds one [[group]] block's parsed data: the comma-wrapped lowercase group names, a
 * selector-to-page map and a variable map. The getters hand out the live tables, which the parser
 * fills directly.
 */
package me.LannoLio.HelpPages;

import java.util.Hashtable;

class GroupRuleSet {
    private String groupName;
    private Hashtable<String,String> rules;
    private Hashtable<String,String> variables; //VariableName,Value

    public GroupRuleSet(String groupName)
    {
        this.groupName = groupName;
        this.rules = new Hashtable<String,String>();
        this.variables = new Hashtable<String,String>();
    }

    public String getGroupName(){
        return groupName;
    }

    public Hashtable<String,String> getRules(){
        return rules;
    }

    public Hashtable<String,String> getVariables(){
        return variables;
    }
}
