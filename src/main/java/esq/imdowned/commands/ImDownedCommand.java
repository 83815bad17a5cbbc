/*
 * Root command "imdowned", also reachable as "id" or "downed", limited to the hytale:Admin
 * permission group. It groups the revive, down, status, config and test subcommands.
 */
package esq.imdowned.commands;

import com.hypixel.hytale.server.core.command.system.basecommands.AbstractCommandCollection;

public class ImDownedCommand extends AbstractCommandCollection {

    public ImDownedCommand() {
        super("imdowned", "imdowned.command.desc");
        this.addAliases("id", "downed");
        this.setPermissionGroups("hytale:Admin");

        this.addSubCommand(new ReviveSubCommand());
        this.addSubCommand(new DownSubCommand());
        this.addSubCommand(new StatusSubCommand());
        this.addSubCommand(new ConfigSubCommand());
        this.addSubCommand(new TestSubCommand());
    }
}
