#!/usr/bin/env python3
# Usage: python3 stubs/news_server.py [port]   (default 18080; listens on 127.0.0.1)
# The app reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080), e.g.
#   curl -x http://127.0.0.1:18080 'http://api.voice.example/voice/1/2.0/?c=homepagefocus&a=get'
"""Stand-in for the outside services the news reader talks to over http://:

  api.voice.example    the news API (base path /voice/1/2.0/); requests told apart by c and a
  img.voice.example    the images the data names (stubs/news_data/img)
  video.voice.example  the video pages (/play/<message id>)
  www.voice.example    the article pages that links and source urls point at (/report/<message id>)
  tab.voice.example    the custom bottom tab's list (the url in the focus reply's constom_nav)
  passport.example     the sign-in service: a form that redirects to a "loginsuccess" url
  api.example          the page that "loginsuccess" url names

Seed data comes from stubs/news_data/seed.json; state (subscriptions per device_id, replies,
lights, signed-in users) lives in memory and starts from the seed on each start."""
import html
import json
import os
import re
import secrets
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlencode, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "news_data")
IMG = "http://img.voice.example/"
TYPES = {".png": "image/png", ".gif": "image/gif"}


def img(name):
    return IMG + name if name else ""


def ok(data=None, msg="ok", **extra):
    reply = {"status": 200, "msg": msg}
    if data is not None:
        reply["data"] = data
    reply.update(extra)
    return reply


def err(status, msg):
    return {"status": status, "msg": msg}


def page(items, p):
    """Paging as the callers put it: offset (empty on a first page) and limit."""
    offset = int(p.get("offset") or 0)
    return items[offset:offset + int(p.get("limit") or 20)]


class News:
    def __init__(self, seed):
        now = int(time.time())
        self.seed = seed
        self.lock = threading.Lock()
        self.categories = seed["categories"]
        self.tags = {t["tag_id"]: t for c in self.categories for t in c["tags"]}
        self.messages = {m["id"]: m for m in seed["messages"]}
        for m in seed["messages"] + seed["topics"]:
            m["date"] = now - m["ago"] * 60
        self.by_date = sorted(seed["messages"], key=lambda m: -m["date"])
        self.topics = {t["id"]: t for t in seed["topics"]}
        self.users = {u["token"]: u for u in seed["users"]}
        self.subs = {}  # device_id -> subscribed tag ids
        self.replies = []
        uids = {u["uid"]: u for u in seed["users"]}
        for r in seed["replies"]:
            self.add_reply(r["target"], uids[r["uid"]], r["content"], r["light"], now - r["ago"] * 60)

    # ---- JSON pieces, in the keys the app's data classes read ----
    def add_reply(self, target, user, content, light, when):
        reply = {"id": str(len(self.replies) + 1), "target": target, "user_id": user["uid"],
                "user_name": user["username"], "content": content, "light_count": light,
                "created_at": time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(when))}
        self.replies.append(reply)
        return reply

    def replies_of(self, target):
        return [r for r in self.replies if r["target"] == target]

    def reply_json(self, r):
        return {k: r[k] for k in ("id", "user_id", "user_name", "content", "light_count", "created_at")}

    def blank(self):
        item = dict.fromkeys(("id", "url", "title", "source", "source_url", "image_thumb", "image_middle", "content",
                "detail_content", "external_link", "publisher_name", "publisher_avatar_url", "publisher_description",
                "publish_user", "publish_user_image", "video_image", "video_url"), "")
        item.update(publish_date=0, reply_count=0, light_count=0, message_type=0, is_gif=False)
        return item

    def news(self, m):
        item, rs = self.blank(), self.replies_of(m["id"])
        pub, user = m.get("publisher", ["", "", ""]), m.get("publish_user", []) + ["", ""]
        item.update(id=m["id"], url="http://www.voice.example/report/" + m["id"], title=m.get("title", ""),
                publish_date=m["date"], reply_count=len(rs), light_count=sum(r["light_count"] for r in rs),
                source=m.get("source", ""), source_url=m.get("source_url", ""), image_thumb=img(m.get("image")),
                image_middle=img(m.get("image")), content=m.get("content", ""), detail_content=m.get("detail", ""),
                message_type=m["type"], publisher_name=pub[0], publisher_avatar_url=img(pub[1]),
                publisher_description=pub[2], publish_user=user[0], publish_user_image=img(user[1]),
                video_image=img(m.get("image")) if m["type"] == 3 else "", video_url=m.get("video", ""),
                is_gif=bool(m.get("gif")))
        return item

    def topic_item(self, t):
        """A topic as a home list item: no id, its topic_id set (the app opens TopicActivity)."""
        item, rs = self.blank(), self.replies_of("t" + t["id"])
        item.update(title=t["name"], content=t["description"], image_thumb=img(t["img"]), image_middle=img(t["img"]),
                url=t["url"], publish_date=t["date"], reply_count=len(rs), light_count=sum(r["light_count"] for r in rs))
        return item

    def category(self, c, tags=None):
        return {"category_id": c["category_id"], "category_name": c["category_name"], "icon": img(c["icon"]),
                "icon_on": img(c["icon_on"]), "tag_list": tags if tags is not None else c["tags"]}

    def newest(self, tag_ids):
        return [m for m in self.by_date if set(m["tags"]) & set(tag_ids)]

    # ---- the news API: one method per c/a ----
    def tag_news(self, p):  # 10 taglist/get
        return ok([self.news(m) for m in page(self.newest([p.get("tag_id", "")]), p)])

    def tag_ids_news(self, p):  # 11 .../get_messages_by_tag_ids_limit
        items = self.newest(re.findall(r"\d+", p.get("tag_ids", "")))
        return ok([self.news(m) for m in items[:int(p.get("limit") or 20)]])

    def category_news(self, p):  # 15 categorylist/get
        cats = [c for c in self.categories if str(c["category_id"]) == p.get("category_id")]
        tag_ids = [t["tag_id"] for c in cats for t in c["tags"]]
        return ok([self.news(m) for m in page(self.newest(tag_ids), p)])

    def all_tags(self, p):  # 16 subscription/getalltag
        return ok({"recommend": [self.tags[t] for t in self.seed["recommend"]],
                "category_list": [self.category(c) for c in self.categories]})

    def target(self, p):
        return "t" + p["topic_id"] if p.get("topic_id") else p.get("messageid", "")

    def hot_replies(self, p):  # 17 comment/gethot: lit replies, most lights first
        rs = sorted((r for r in self.replies_of(self.target(p)) if r["light_count"] > 0), key=lambda r: -r["light_count"])
        return ok([self.reply_json(r) for r in rs[:5]])

    def new_replies(self, p):  # 18 comment/getnew: newest first
        rs = sorted(self.replies_of(self.target(p)), key=lambda r: (r["created_at"], int(r["id"])), reverse=True)
        return ok([self.reply_json(r) for r in page(rs, p)])

    def user_subs(self, p):  # 19 subscription/get: the device's tags grouped by category
        mine = self.subs.get(p.get("device_id", ""), [])
        cats = [(c, [t for t in c["tags"] if t["tag_id"] in mine]) for c in self.categories]
        return ok([self.category(c, tags) for c, tags in cats if tags])

    def save_subs(self, p):  # 20 subscription/save: tag_ids "[1,2]" ("[]" clears)
        ids = [t for t in dict.fromkeys(re.findall(r"\d+", p.get("tag_ids", ""))) if t in self.tags]
        self.subs[p.get("device_id", "")] = ids
        return ok(msg="订阅已保存")

    def focus(self, p):  # 21 homepagefocus/get, with the custom tab in constom_nav
        items = []
        for f in self.seed["focus"]:
            item = self.topic_item(self.topics[f["topic_id"]]) if "topic_id" in f else self.news(self.messages[f["id"]])
            item.update(topic_id=f.get("topic_id", ""), focus_title=f["focus_title"], focus_cover=img(f["focus_cover"]))
            items.append(item)
        nav = self.seed["constom_nav"]
        return ok(items, constom_nav={"status": nav["status"], "icon": img(nav["icon"]), "icon_on": img(nav["icon_on"]),
                "url": nav["url"], "message_id": nav["message_id"]})

    def top(self, p):  # 22 homepagemajor/get: the headline list
        items = []
        for t in page(self.seed["top"], p):
            if isinstance(t, dict):
                item = self.topic_item(self.topics[t["topic_id"]])
                item.update(topic_id=t["topic_id"], top_title=t["top_title"], top_intro=t["top_intro"],
                        top_cover=img(t["top_cover"]))
            else:
                item = self.news(self.messages[t])
                item.update(topic_id="", top_title=item["title"] or item["content"], top_intro=item["content"],
                        top_cover=item["image_thumb"])
            items.append(item)
        return ok(items)

    def topic(self, p):  # 23 topic/get
        t = self.topics.get(p.get("topic_id", ""))
        if t is None:
            return err(404, "专题不存在")
        groups = [{"title": g["title"], "type": g["type"], "list": [self.news(self.messages[i]) for i in g["list"]]}
                for g in t["groups"]]
        return ok({"id": t["id"], "name": t["name"], "description": t["description"], "img": img(t["img"]),
                "large_img": img(t["large_img"]), "url": t["url"], "message_list": groups})

    def known(self, target):
        return target[1:] in self.topics if target.startswith("t") else target in self.messages

    def add_comment(self, p):  # 24 comment/add: messageid or topic_id, comment, token
        user, target = self.users.get(p.get("token", "")), self.target(p)
        if user is None:
            return err(401, "请先登录")
        if not p.get("comment", "").strip():
            return err(400, "评论内容不能为空")
        if not self.known(target):
            return err(404, "内容不存在")
        return ok(self.reply_json(self.add_reply(target, user, p["comment"], 0, time.time())), msg="评论成功")

    def add_light(self, p):  # 25 comment/add_light: reply_id, messageid or topic_id, token
        if self.users.get(p.get("token", "")) is None:
            return err(401, "请先登录")
        rs = [r for r in self.replies_of(self.target(p)) if r["id"] == p.get("reply_id")]
        if not rs:
            return err(404, "回复不存在")
        rs[0]["light_count"] += 1
        return ok({"light_count": rs[0]["light_count"]}, msg="点亮成功")

    def sub_news(self, p):  # 26 (first page) and 29 (offset, next pages) subscription/getVoice
        mine = self.subs.get(p.get("device_id", ""))
        if not mine:
            return err(404, "没有订阅")
        return ok([self.news(m) for m in page(self.newest(mine), p)])

    def left_menu(self, p):  # 30 categorylist/getHomePageList: left menu categories with tags
        return ok([self.category(c) for c in self.categories])

    def message(self, p):  # 31 message/getmessageinfo
        m = self.messages.get(p.get("message_id", ""))
        return ok(self.news(m)) if m else err(404, "消息不存在")

    def tab_list(self, p):  # 33 (first page) and 32 (offset, next pages): the custom tab's list
        return ok([self.news(self.messages[i]) for i in page(self.seed["constom_nav"]["list"], p)])


ROUTES = {("taglist", "get"): News.tag_news, ("categorylist", "get"): News.category_news,
        ("subscription", "getalltag"): News.all_tags, ("comment", "gethot"): News.hot_replies,
        ("comment", "getnew"): News.new_replies, ("subscription", "get"): News.user_subs,
        ("subscription", "save"): News.save_subs, ("homepagefocus", "get"): News.focus,
        ("homepagemajor", "get"): News.top, ("topic", "get"): News.topic, ("comment", "add"): News.add_comment,
        ("comment", "add_light"): News.add_light, ("subscription", "getVoice"): News.sub_news,
        ("categorylist", "getHomePageList"): News.left_menu, ("message", "getmessageinfo"): News.message}


def html_page(title, body):
    return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head><body>%s</body></html>"
            % (html.escape(title), body)).encode("utf-8")


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer()

    def do_POST(self):
        self.answer()

    def answer(self):
        # A proxy request carries the absolute url; a plain one has a path and a Host header.
        url = urlsplit(self.path)
        host = (url.hostname or self.headers.get("Host", "").split(":")[0]).lower()
        p = {}
        for k, v in parse_qsl(url.query, keep_blank_values=True):
            p.setdefault(k, v)
        length = int(self.headers.get("Content-Length") or 0)
        if length:
            for k, v in parse_qsl(self.rfile.read(length).decode("utf-8"), keep_blank_values=True):
                p.setdefault(k, v)
        try:
            with NEWS.lock:
                self.route(host, url.path, p)
        except Exception as e:
            self.send(500, json.dumps(err(500, repr(e))).encode(), "application/json")

    def route(self, host, path, p):
        if host == "api.voice.example" and path.startswith("/voice/1/2.0/"):
            if path.endswith("/get_messages_by_tag_ids_limit"):
                return self.json(NEWS.tag_ids_news(p))
            fn = ROUTES.get((p.get("c"), p.get("a")))
            return self.json(fn(NEWS, p)) if fn else self.json(err(404, "unknown request"), 404)
        if host == "tab.voice.example" and path == "/list":
            return self.json(NEWS.tab_list(p))
        if host == "img.voice.example":
            name = os.path.join(DATA, "img", os.path.basename(path))
            if os.path.isfile(name):
                with open(name, "rb") as f:
                    return self.send(200, f.read(), TYPES.get(os.path.splitext(name)[1], "application/octet-stream"))
        m = re.match(r"/(play|report)/(\d+)$", path)
        if host in ("video.voice.example", "www.voice.example") and m and m.group(2) in NEWS.messages:
            item = NEWS.news(NEWS.messages[m.group(2)])
            body = "<h3>%s</h3><p>%s</p>" % (html.escape(item["title"]), html.escape(item["content"]))
            if m.group(1) == "play":  # the video page: its preview image stands for the player
                body += "<p><img src=\"%s\" alt=\"video\"></p>" % item["video_image"]
            return self.send(200, html_page(item["title"] or item["content"], body), "text/html; charset=utf-8")
        if host == "passport.example":
            return self.passport(path, p)
        if host == "api.example" and p.get("c") == "loginsuccess":
            args = json.dumps([p.get(k, "") for k in ("token", "uid", "username", "headerimg")])[1:-1]
            body = ("<p>登录成功</p><script>if (window.login) login.loginSuccess(%s);</script>" % args)
            return self.send(200, html_page("登录成功", body), "text/html; charset=utf-8")
        self.send(404, html_page("404", "<p>not found</p>"), "text/html; charset=utf-8")

    def passport(self, path, p):
        """/logout?jumpurl=... shows the sign-in form; /login signs in (a new name makes a new user)
        and redirects to jumpurl's page with c=loginsuccess, token, uid, username and headerimg."""
        jump = p.get("jumpurl") or "http://api.example/passport/1/1.0/?c=login"
        name = p.get("username", "").strip()
        if path == "/login" and name:
            user = next((u for u in NEWS.users.values() if u["username"] == name), None)
            if user is None:
                user = {"uid": str(1001 + len(NEWS.users)), "username": name, "token": secrets.token_hex(8),
                        "headerimg": "grey.png"}
                NEWS.users[user["token"]] = user
            query = urlencode({"c": "loginsuccess", "token": user["token"], "uid": user["uid"],
                    "username": user["username"], "headerimg": img(user["headerimg"])})
            return self.send(302, b"", "text/html", {"Location": jump.split("?")[0] + "?" + query})
        form = ("<form action=\"http://passport.example/login\" method=\"post\">"
                "<input type=\"hidden\" name=\"jumpurl\" value=\"%s\">"
                "<p>用户名 <input name=\"username\" value=\"\"></p><p><input type=\"submit\" value=\"登录\"></p></form>"
                % html.escape(jump))
        self.send(200, html_page("登录", form), "text/html; charset=utf-8")

    def json(self, reply, code=200):
        # App-level statuses (404: no subscription, 401: not signed in...) travel in the body with HTTP 200.
        self.send(code, json.dumps(reply).encode(), "application/json; charset=utf-8")

    def send(self, code, body, ctype, headers=None):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)


with open(os.path.join(DATA, "seed.json"), encoding="utf-8") as f:
    NEWS = News(json.load(f))

if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18080
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
