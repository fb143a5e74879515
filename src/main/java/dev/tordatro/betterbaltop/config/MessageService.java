package dev.tordatro.betterbaltop.config;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Renders the MiniMessage templates that config.yml holds under command and gui. Each
 * placeholder key becomes a tag, such as page for the tag of that name, whose value goes in as
 * plain text. A path without a template renders as the path itself, so a gap in the file shows.
 */
public final class MessageService {
    private final FileConfiguration configuration;

    public MessageService(JavaPlugin plugin) {
        // onEnable reloads the configuration first, so this is the file as it stands now.
        this.configuration = plugin.getConfig();
    }

    public Component component(String path) {
        return component(path, Map.of());
    }

    public Component component(String path, Map<String, String> placeholders) {
        String template = configuration.getString(path);
        return template == null ? Component.text(path) : render(template, placeholders);
    }

    /** Renders a list of lines, such as lore. */
    public List<Component> components(String path, Map<String, String> placeholders) {
        if (!configuration.isList(path)) {
            return List.of(Component.text(path));
        }
        return configuration.getStringList(path).stream()
                .map(template -> render(template, placeholders))
                .toList();
    }

    /** The template's text without formatting, or the fallback when the path has none. */
    public String plain(String path, String fallback) {
        String template = configuration.getString(path);
        return template == null
                ? fallback
                : PlainTextComponentSerializer.plainText().serialize(render(template, Map.of()));
    }

    private static Component render(String template, Map<String, String> placeholders) {
        TagResolver[] resolvers = placeholders.entrySet().stream()
                .map(entry -> Placeholder.unparsed(entry.getKey(), entry.getValue()))
                .toArray(TagResolver[]::new);
        return MiniMessage.miniMessage().deserialize(template, resolvers);
    }
}
