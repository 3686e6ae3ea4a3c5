#!/usr/bin/env bash
# Stand-in backend for the app's Parse server and content host: seeds class AppXML
# {refCode:Number, jsonFile:File, jsonChangeTag:String} with one row for every refCode the app asks
# for, each row's jsonFile being the JSON document the app's network models read, naming the images
# of gen_png.js. Repeatable: a row whose document is unchanged (same change tag) is kept; changed
# rows are added anew first and the older rows and their files deleted after, so a query finds a row
# throughout.
# Settings: BASE (where this script reaches the server), IMG_URL (image prefix written into the
# documents), APP_ID, MASTER_KEY.
set -euo pipefail
BASE=${BASE:-http://127.0.0.1:1337/parse}
IMG_URL=${IMG_URL:-http://backend.example:1337/img/}
H=(-H "X-Parse-Application-Id: ${APP_ID:-YOUR_APP_ID}" -H "X-Parse-Master-Key: ${MASTER_KEY:-LOCAL_MASTER_KEY}")
api() { curl -sSf "${H[@]}" "$@"; }
field() { grep -o "\"$1\":\"[^\"]*\"" <<<"$2" | head -1 | cut -d'"' -f4; }

# Schema with public find/get/count; writes only with the master key.
api "$BASE/schemas/AppXML" >/dev/null 2>&1 || api -H 'Content-Type: application/json' -X POST "$BASE/schemas/AppXML" -d '{
  "className":"AppXML",
  "fields":{"refCode":{"type":"Number"},"jsonFile":{"type":"File"},"jsonChangeTag":{"type":"String"}},
  "classLevelPermissions":{"find":{"*":true},"get":{"*":true},"count":{"*":true},
    "create":{},"update":{},"delete":{},"addField":{},"protectedFields":{"*":[]}}}' >/dev/null

# "objectId refCode jsonChangeTag fileName" of the rows there are now
OLD=$(api -G "$BASE/classes/AppXML" -d limit=1000 | node -e '
  for (const r of JSON.parse(require("fs").readFileSync(0)).results)
    console.log(r.objectId, r.refCode, r.jsonChangeTag || "-", r.jsonFile ? r.jsonFile.name : "")')
declare -A KEEP=()

# row REFCODE JSON: keeps the row of this refCode whose change tag (the hash of the document, @IMG@
# = IMG_URL) matches, else uploads the document as a Parse file and adds its row.
row() {
  local doc=${2//@IMG@/$IMG_URL} tag file name same
  tag=$(md5sum <<<"$doc" | cut -c1-12)
  same=$(grep -m1 "^[^ ]* $1 $tag " <<<"$OLD" | cut -d' ' -f1) || true
  if [ -n "$same" ]; then KEEP[$same]=1; echo "$1 kept"; return; fi
  file=$(api -H 'Content-Type: application/json' --data-binary "$doc" -X POST "$BASE/files/appxml_$1.json")
  name=$(field name "$file")
  api -H 'Content-Type: application/json' -X POST "$BASE/classes/AppXML" \
    -d "{\"refCode\":$1,\"jsonFile\":{\"__type\":\"File\",\"name\":\"$name\"},\"jsonChangeTag\":\"$tag\"}" >/dev/null
  echo "$1 $(field url "$file")"
}

# More apps (MoreAppsModel): 1460 the promo icon cycled every 3 s, 1461 the main grid and the exit
# dialog, 1462 the final screen, which drops the third entry.
APP1='{"icon":"app_1.png","name":"Photo Frames","appId":"com.example.photoframes"}'
APP2='{"icon":"app_2.png","name":"Collage Maker","appId":"com.example.collagemaker"}'
APP3='{"icon":"app_3.png","name":"Face Sketch","appId":"com.example.facesketch"}'
APP4='{"icon":"app_4.png","name":"Hair Styler","appId":"com.example.hairstyler"}'
row 1460 '{"iconUrl":"@IMG@","list":['"$APP1,$APP2,$APP3"']}'
row 1461 '{"iconUrl":"@IMG@","list":['"$APP1,$APP2,$APP3,$APP4"']}'
row 1462 '{"iconUrl":"@IMG@","list":['"$APP1,$APP2,$APP3,$APP4"']}'

# Backgrounds: categories (BgModelCategory), then each category's backgrounds (BgModel).
row 1195 '{"list":[{"refcode":"1196","categoryName":"Plain"},{"refcode":"1197","categoryName":"Studio"}]}'
row 1196 '{"imageUrl":"@IMG@","list":[{"image":"bg_1196_1.png"},{"image":"bg_1196_2.png"},{"image":"bg_1196_3.png"}]}'
row 1197 '{"imageUrl":"@IMG@","list":[{"image":"bg_1197_1.png"},{"image":"bg_1197_2.png"}]}'

# Suits (SuitModel): each frame places its image in the 612x850 suit layout.
row 1601 '{"imageUrl":"@IMG@","frames":[{"srcImage":"suit_1.png","x":0,"y":0,"width":612,"height":850},{"srcImage":"suit_2.png","x":0,"y":170,"width":612,"height":680}]}'

# Stickers and overlays (StickersModel): the category icons with their refCodes, then each
# category's images.
row 201 '{"imageUrl":"@IMG@","list":[{"image":"sticker_cat_202.png","refCode":"202"},{"image":"sticker_cat_203.png","refCode":"203"}]}'
row 202 '{"imageUrl":"@IMG@","list":[{"image":"sticker_202_1.png"},{"image":"sticker_202_2.png"},{"image":"sticker_202_3.png"}]}'
row 203 '{"imageUrl":"@IMG@","list":[{"image":"sticker_203_1.png"},{"image":"sticker_203_2.png"}]}'
row 270 '{"imageUrl":"@IMG@","list":[{"image":"overlay_cat_271.png","refCode":"271"},{"image":"overlay_cat_272.png","refCode":"272"}]}'
row 271 '{"imageUrl":"@IMG@","list":[{"image":"overlay_271_1.png"},{"image":"overlay_271_2.png"}]}'
row 272 '{"imageUrl":"@IMG@","list":[{"image":"overlay_272_1.png"},{"image":"overlay_272_2.png"}]}'

while read -r id _ _ name; do
  [ -n "$id" ] && [ -z "${KEEP[$id]:-}" ] || continue
  api -X DELETE "$BASE/classes/AppXML/$id" >/dev/null
  [ -z "$name" ] || api -X DELETE "$BASE/files/$name" >/dev/null
done <<<"$OLD"
